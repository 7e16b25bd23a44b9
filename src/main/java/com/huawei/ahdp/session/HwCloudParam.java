package com.huawei.ahdp.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.VersionUtils;

/**
 * Cloud connection parameters
 */
public class HwCloudParam implements Parcelable {
    private static final String TAG = "HwCloudParam";

    /**
     * Lowest agentVersion at which a session of type 1 or 2 is marked "hpd_2.0"; fromUrl compares
     * against it through VersionUtils.compareVersion.
     */
    private static final String HDP_V2_BASE_VERSION = "1.8.10000";

    /**
     * server url
     */
    public String srvUrl;

    /**
     * hwcloud address
     */
    public String url;

    /**
     * Read from the useGw key; keeps 0 when the key is absent or its value is not an integer.
     */
    public int useGw;

    /**
     * Read from the "gm" key, not "useGm"; keeps 0 when the key is absent or its value is not an
     * integer.
     */
    public int useGm;

    /**
     * gw ip to be connected
     */
    public String[] gwIps;

    /**
     * session type
     */
    public int sessionType;

    /**
     * vm session connection information
     */
    public String loginInfoTicket;

    /**
     * desktop vm id
     */
    public String machineSid;

    /**
     * user id
     */
    public String userSid;

    /**
     * client authentication method
     */
    public int clientAuth;

    /**
     * domain name
     */
    public String domain;

    /**
     * virtual machine name
     */
    public String vmName;

    /**
     * login time; parsed values below 3 are raised to 3
     */
    public int loginTime;

    /**
     * transaction ID
     */
    public String transactionId;

    /**
     * Copied verbatim from the farmId key; null if the URL lacks it.
     */
    public String farmId;

    /**
     * Read from the uiStyle key; a non-integer value sets it back to 0, even after an earlier
     * valid uiStyle pair.
     */
    public int uiStyle;

    /**
     * on-demand vm, set by loginStatus or by chargingMode 4
     */
    public boolean onDemandVm;

    /**
     * session start time
     */
    public long startTime;

    /**
     * signature key
     */
    public String signKey;

    /**
     * instance id
     */
    private String instanceID;

    /**
     * application flag from the url
     */
    private int hasApp;

    /**
     * hpd version: hpd 1.0 or hpd 2.0
     */
    private String hpdVersion;

    /**
     * mac address
     */
    private String mac;

    /**
     * open id
     */
    private String openId;

    /**
     * user id
     */
    private String userId;

    /**
     * access token
     */
    private String accessToken;

    /**
     * whether the terminal supports hardware decoding，true: support，false：unsupport
     */
    private boolean useHwDecode;

    /**
     * Raw agentVersion value from the URL; fromUrl compares it with HDP_V2_BASE_VERSION, and it is
     * parceled so the receiving side keeps it too.
     */
    private String agentVersion;

    /**
     * Private, so instances come only from fromUrl or from a Parcel; url keeps the whole original
     * string, prefix included.
     */
    private HwCloudParam(String srv, String urlString) {
        srvUrl = srv;
        url = urlString;
    }

    public static HwCloudParam fromUrl(String srvUrl, String hwUrl) {
        if (hwUrl == null || !hwUrl.startsWith("hwcloud://localhost/")) {
            Log.e(TAG, "Failed to parse url: url is null or has error prefix");
            return null;
        }
        String[] params;
        try {
            params =
                    hwUrl.substring(20).split("&");
            // string length:"hwcloud://localhost/"
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse url params");
            return null;
        }

        if (params.length <= 0) {
            Log.e(TAG, "Failed to parse url: url params length is invalid");
            return null;
        }

        HwCloudParam hwCloudParam = new HwCloudParam(srvUrl, hwUrl);

        for (String str : params) {
            String[] kvp = str.split("=");
            if (kvp.length != 2) {
                continue;
            }
            String key = kvp[0];
            String value = kvp[1];
            if ("useGw".equals(key)) {
                try {
                    hwCloudParam.useGw = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Failed to init param: useGw: " + value);
                }
            } else if ("gm".equals(key)) {
                try {
                    hwCloudParam.useGm = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Failed to init param: gm: " + value);
                }
            } else if ("gwIps".equals(key)) {
                // "|" is a regex metacharacter, so it is escaped; "a|b" becomes the two entries
                // "a" and "b".
                hwCloudParam.gwIps = value.split("\\|");
            } else if ("clientAuth".equals(key)) {
                try {
                    hwCloudParam.clientAuth = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Failed to init param: clientAuth: " + value);
                }
            } else if ("domain".equals(key)) {
                hwCloudParam.domain = value;
            } else if ("vmName".equals(key)) {
                hwCloudParam.vmName = value;
            } else if ("loginTime".equals(key)) {
                try {
                    hwCloudParam.loginTime = Integer.parseInt(value);
                    // Any parsed value below 3, including 0 and negatives, is raised here, so only
                    // a missing key or an unparsable value leaves loginTime at 0; loginTime=1
                    // gives 3.
                    if (hwCloudParam.loginTime < 3) {
                        hwCloudParam.loginTime = 3;
                    }
                } catch (NumberFormatException e) {
                    hwCloudParam.loginTime = 0;
                    Log.e(TAG, "Failed to init param: loginTime: " + value);
                }
            } else if ("transactionId".equals(key)) {
                hwCloudParam.transactionId = value;
            } else if ("loginStatus".equals(key)) {
                // The value is not inspected; any loginStatus pair that has a value marks the VM
                // on demand.
                hwCloudParam.onDemandVm = true;
            } else if ("chargingMode".equals(key)) {
                // Other chargingMode values never clear onDemandVm, so a loginStatus pair still
                // counts whichever order the pairs come in.
                if ("4".equals(value)) {
                    hwCloudParam.onDemandVm = true;
                }
            } else if ("sessionType".equals(key)) {
                try {
                    hwCloudParam.sessionType = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    hwCloudParam.sessionType = 0;
                    Log.e(TAG, "Failed to init param: sessionType: " + value);
                }

            } else if ("loginInfoTicket".equals(key)) {
                hwCloudParam.loginInfoTicket = value;
            } else if ("machineSid".equals(key)) {
                hwCloudParam.machineSid = value;
            } else if ("userSid".equals(key)) {
                hwCloudParam.userSid = value;
            } else if ("farmId".equals(key)) {
                hwCloudParam.farmId = value;
            } else if ("uiStyle".equals(key)) {
                try {
                    hwCloudParam.uiStyle = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    hwCloudParam.uiStyle = 0;
                    Log.e(TAG, "Failed to init param: uiStyle: " + value);
                }
            } else if ("hasApp".equals(key)) {
                try {
                    hwCloudParam.hasApp = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Failed to init param: hasApp: " + value);
                }
            } else if ("agentVersion".equals(key)) {
                hwCloudParam.agentVersion = value;
            }
        }

        // Set before the try so that an exception thrown while comparing versions still leaves a
        // defined "hpd_1.0".
        hwCloudParam.hpdVersion = "hpd_1.0";
        try {
            int type = hwCloudParam.sessionType;
            // Only session types 1 and 2 are upgraded, and only when agentVersion is present and
            // compareVersion against HDP_V2_BASE_VERSION is not negative; sessionType 3, or type 1
            // with no agentVersion, stays "hpd_1.0".
            if (2 == type || 1 == type) {
                String agentVersion = hwCloudParam.agentVersion;
                if (agentVersion != null && VersionUtils.compareVersion(agentVersion,
                        HDP_V2_BASE_VERSION) >= 0) {
                    hwCloudParam.hpdVersion = "hpd_2.0";
                    // Returns early so the fallback assignment below cannot overwrite "hpd_2.0".
                    return hwCloudParam;
                }
            }
            hwCloudParam.hpdVersion = "hpd_1.0";
        } catch (Exception e) {
            Log.e(TAG, "version compare error:" + e.getMessage());
        }
        return hwCloudParam;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getHasApp() {
        return hasApp;
    }

    public String getHpdVersion() {
        return hpdVersion;
    }

    public String getInstanceId() {
        return instanceID;
    }

    public String getMac() {
        return mac;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * session key made of machine sid, user sid and session type
     *
     * @return sessionKey
     */
    public String getSessionKey() {
        // Null fields appear as the text "null"; machineSid "m1", userSid "u1" and sessionType 2
        // give "m1|u1|2".
        return machineSid + "|" + userSid + "|" + sessionType;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUseHwDecode() {
        return useHwDecode;
    }

    /**
     * set access token
     *
     * @param token accessToken
     */
    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setInstanceId(String id) {
        this.instanceID = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * set use hw decode
     *
     * @param useHwDecode true to use hardware decoding, false to use software decoding
     */
    public void setUseHwDecode(boolean useHwDecode) {
        this.useHwDecode = useHwDecode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

// implementation: Parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here is the wire format the Parcel constructor reads back; adding,
        // removing or reordering a field means changing both methods together.
        out.writeString(srvUrl);
        out.writeString(url);
        out.writeInt(useGw);
        out.writeInt(useGm);
        // Writes a count of 0 for both null and empty arrays, so the receiver gets null in either
        // case; a non-empty array is preceded by its length so the reader can size the array
        // before readStringArray fills it.
        if (gwIps == null || gwIps.length == 0) {
            out.writeInt(0);
        } else {
            out.writeInt(gwIps.length);
            out.writeStringArray(gwIps);
        }
        out.writeInt(sessionType);
        out.writeString(loginInfoTicket);
        out.writeString(machineSid);
        out.writeString(userSid);
        out.writeInt(clientAuth);
        out.writeString(domain);
        out.writeString(vmName);
        out.writeInt(loginTime);
        out.writeString(transactionId);
        out.writeString(farmId);
        out.writeInt(uiStyle);
        // onDemandVm travels as an int and useHwDecode as a byte; the reader must use the same
        // width for each.
        out.writeInt(onDemandVm ? 1 : 0);
        out.writeLong(startTime);
        out.writeString(signKey);
        out.writeString(instanceID);
        out.writeInt(hasApp);
        out.writeString(hpdVersion);
        out.writeString(mac);
        out.writeString(openId);
        out.writeString(userId);
        out.writeString(accessToken);
        out.writeByte((byte) (useHwDecode ? 1 : 0));
        out.writeString(agentVersion);
    }

    /**
     * Used by Parcel readers, such as the Binder stubs in IVmService and VmCallback, to rebuild
     * instances.
     */
    public static final Parcelable.Creator<HwCloudParam> CREATOR =
            new Parcelable.Creator<HwCloudParam>() {
            @Override
            public HwCloudParam createFromParcel(Parcel in) {
                return new HwCloudParam(in);
            }

            @Override
            public HwCloudParam[] newArray(int size) {
                return new HwCloudParam[size];
            }
        };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; one mismatch shifts every later
     * value.
     */
    private HwCloudParam(Parcel in) {
        srvUrl = in.readString();
        url = in.readString();
        useGw = in.readInt();
        useGm = in.readInt();
        // A size of 0 leaves gwIps null, matching the writer's encoding for null and empty arrays.
        int gwIpsSize = in.readInt();
        if (gwIpsSize > 0) {
            gwIps = new String[gwIpsSize];
            in.readStringArray(gwIps);
        }
        sessionType = in.readInt();
        loginInfoTicket = in.readString();
        machineSid = in.readString();
        userSid = in.readString();
        clientAuth = in.readInt();
        domain = in.readString();
        vmName = in.readString();
        loginTime = in.readInt();
        transactionId = in.readString();
        farmId = in.readString();
        uiStyle = in.readInt();
        onDemandVm = 0 != in.readInt();
        startTime = in.readLong();
        signKey = in.readString();
        instanceID = in.readString();
        hasApp = in.readInt();
        hpdVersion = in.readString();
        mac = in.readString();
        openId = in.readString();
        userId = in.readString();
        accessToken = in.readString();
        useHwDecode = 0 != in.readByte();
        agentVersion = in.readString();
    }
}
