/*
 * Talks to a web-interface server's JSON-over-HTTP API: it logs in, lists desktops and
 * applications, fetches icons, logs on to VMs or apps, reboots or stops VMs, and handles
 * favourites, sessions, verify codes, password changes and pay info. Each request is a
 * doPostMethod or doGetMethod call on HttpMethod, followed by a separate call that reads the reply
 * text, and most methods hold the shared lock across that pair. login or loginReget should succeed
 * first, because they store the tokenId that the later requests send. Results come back as return
 * values, through the single static listener, or both. State codes include 0 for success, -1 for
 * failure, -2 for bad input and -10 for a cancelled request.
 */
package com.huawei.ahdp.wi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.huawei.ahdp.utils.GetServerInfoCloudRsp;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.JSONHelper;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.OrderPayInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the token, the listener and the lock are shared by every caller in
 * the process.
 */
public class WIInterface
{
    /**
     * Single receiver for every callback. When it is null, results are only returned, and each
     * callback site checks for null first.
     */
    static WIInterfaceListener listener;
    public static final String TAG = "WIInterface";
    /**
     * Token from the last login whose reply had result code 0 or 410408, or from a successful
     * loginReget. The desktop, icon, logon, favourite, session, reboot and stop requests send it
     * as tokenId. It stays null until a login stores it.
     */
    private static String tokenId;
    
    /**
     * Serialises the locked methods, so one request's post and the read of its reply are never
     * interleaved with another locked request, and tokenId updates happen under it.
     */
    private static final Object lock = new Object();
    
    /**
     * When favoriteApp or getSessioinInfo get this result code, they return the reply to the
     * caller and make no listener callback.
     */
    public static final int WI_TOKEN_TIME_OUT_ERROR = 410409;
    
    public static final int WI_SESSION_INVALID_ERROR = 410202;
    
    /**
     * 首次登陆、获取VMLIST、GETAPPLIST、GETAPPICON等接口的回调
     */
    public interface WIInterfaceListener
    {
        //        login response
        public void onLoginDone(LoginRSP rsp, int state);
        
        //        vm list response
        public void onGetVmlistDone(GetVMListRsp vmList, int state);
        
        //        app list response
        public void onGetApplistDone(GetVMListRsp vmList, int state);
        
        //        app icon response
        public void onGetAppIconDone(GetAppIconRsp appIcon, int state);
        
        // get farm version  onGetWIVersionDone
        public void onGetWIVersionDone(GetServerInfoRsp rsp, int state, String str);

        // get version Cloud response
        public void onGetWIVersionCloudDone(GetServerInfoCloudRsp rsp, int state, String str);
        
        //        get session info
        public void onGetSessionInfoDone(SessionInfoRsp appIcon, int state);
        
//        onFavorityAppDone
        public void onFavorityAppDone(AppModel app, boolean success, boolean isAdd, int position, View parentView);
        
        /**
         * Receives the parsed localvcode reply, which is null when the reply text did not map to
         * VerifyCodeRsp.
         */
        public void onGetVerifyVCodeDone(VerifyCodeRsp vcode);
        
        /**
         * Called from a worker thread, not the caller's thread. The bitmap is null when
         * BitmapFactory cannot decode the stream.
         */
        public void onGetVerifyCodeDone(Bitmap vcode);
        
        /**
         * The result is 0 for success, -10 for a cancelled request, -1 for bad input, a JSON error
         * or an unparsable reply, and otherwise the server's own result code.
         */
        public void onChangeUserPwd(int result);
        
        /**
         * Only called with a non-null parsed order.
         */
        public void onGetPayInfo(OrderPayInfo pay);
    }
    
    /**
     * Replaces any previous listener, since there is only one for the whole process.
     */
    public static void setListener(WIInterfaceListener interfaceListener)
    {
        listener = interfaceListener;
    }
    
    /**
     * Reports only through onLoginDone and returns nothing. States are 0 for success, -1 for a
     * failed reply or JSON error, -2 when url, userName or password is null or empty, and -10 when
     * the reply carries the http cancel text.
     */
    public static void login(Context context, final String url, final String domain, final String userName,
        final String password, final String dyCode,final String macAddr, final String vcode,
        final String deviceType, final int farmVersion, boolean has2PStrongAuth)
    {
    	synchronized (lock) 
    	{
    		if (null != url && url.length() != 0 && null != userName && userName.length() != 0 && null != password
    				&& password.length() != 0)
    		{			
    			try
    			{
    				//		// 调用登录接口
    				String urlString = url + "/services/api/auth/login";
    				
    				JSONObject paraJson = new JSONObject();
    				paraJson.put("username", userName.trim());
    				
    				// Domain is sent only for farm versions above 1. With farmVersion 1 the server
    				// gets no domain key, even when one is passed.
    				if (farmVersion > 1)
    				{
    					if (null != domain && domain.length() != 0)
    					{
    						paraJson.put("domain", domain);
    					}
    				}
    				paraJson.put("password", password);
    				if (null != dyCode && dyCode.length() != 0)
    				{
    					// The key is spelled dymanicCode, and loginReget sends the same key.
    					paraJson.put("dymanicCode", dyCode);
    				}
    				
    				if (null != macAddr && macAddr.length() != 0)
    				{
    					paraJson.put("macAddress", macAddr);
    				}
    				
	                	   Log.i(TAG, "hasvcode:"+has2PStrongAuth);
    				// With two-factor strong auth, the code goes as vcode and macAddr is also sent
    				// as sessionId. Otherwise the same code goes as verifyCode. For example,
    				// has2PStrongAuth false with vcode 1234 adds only verifyCode 1234.
    				if (has2PStrongAuth)
    				{
    					if (null != vcode && vcode.length() != 0)
    					{
    						paraJson.put("vcode", vcode);
                    		}
    					
    					if (null != macAddr && macAddr.length() != 0)
    					{
    						paraJson.put("sessionId", macAddr);
    					}
    				}
    				else
    				{
    					if (null != vcode && vcode.length() != 0)
    					{
    						paraJson.put("verifyCode", vcode);
    					}
    				}
    				
    				if (null != deviceType && deviceType.length() != 0)
    				{
    					paraJson.put("deviceType", deviceType);
    				}
    				
    				//		// 获取返回消息
    				HttpMethod.doPostMethod(urlString, paraJson.toString(), context);
    				
    				// Reads the reply to the post just made; doing this inside the lock keeps it
    				// paired with this request.
    				String responseEntity = HttpMethod.postMetodResponse();
	                
	                // A reply containing the text http cancel is reported as -10 without being
	                // parsed.
	                if (responseEntity != null && responseEntity.contains("http cancel") && null != listener)
	                {
	                	listener.onLoginDone(null, -10);
	                }
	                else
	                {
	                	// parseObject may return null or throw JSONException. A null result falls
	                	// to the last branch with state -1, and an exception is caught below, also
	                	// as -1.
	                	LoginRSP loginRSP = JSONHelper.parseObject(responseEntity, LoginRSP.class);
	                    
	                    if (loginRSP != null && loginRSP.getResultCode() == 0)
	                    {
	                    	// 保存tokenId
	                    	tokenId = loginRSP.getTokenId();
	                    	if (null != listener)
	                    	{
	                    		listener.onLoginDone(loginRSP, 0);
	                    	}
	                    }
	                    else if (loginRSP != null && loginRSP.getResultCode() == 410408)
	                    {
	                        // 410408: keep the tokenId but report failure
	                        tokenId = loginRSP.getTokenId();
	                        if (null != listener)
	                        {
	                            listener.onLoginDone(loginRSP, -1);
	                        }
	                    }
	                    else
	                    {
	                        if (null != listener)
	                        {
	                            listener.onLoginDone(loginRSP, -1);
	                        }
	                    }
	                }
    			}
    			catch (JSONException e)
    			{
    				if (null != listener)
    				{
    					listener.onLoginDone(null, -1);
    				}
    			}
    		}
    		else
    		{
    			if (null != listener)
    			{
    				listener.onLoginDone(null, -2);
    			}
    		}
    	}
    }
    
    /**
     * 获取桌面列表
     */
    public static GetVMListRsp getVmList(final String url)
    {
        return getVmList(url, null);
    }
    
    /**
     * Posts tokenId to getVmList, then returns the parsed reply and passes it to onGetVmlistDone
     * with state 0. A null url, a cancelled request (state -10) or an unparsable reply makes it
     * return null.
     */
    public static GetVMListRsp getVmList(final String url, Context context)
    {
    	synchronized (lock) {
			GetVMListRsp getApplistRsp = null;
			
			if (null != url && "" != url) {
				// 调用getVmList接口
				try {
					String urlString = url + "/services/api/desktop/getVmList";

					JSONObject paraJson = new JSONObject();
					// A null token omits the key entirely, since JSONObject.put with a null value
					// removes the entry.
					paraJson.put("tokenId", tokenId);
					HttpMethod
							.doPostMethod(urlString, paraJson.toString(), context);

					String responseEntity = HttpMethod.postMetodResponse();

					if (responseEntity != null
							&& responseEntity.contains("http cancel")
							&& null != listener) {
						listener.onGetVmlistDone(null, -10);
						return null;
					} else {
						getApplistRsp = JSONHelper.parseObject(
								responseEntity, GetVMListRsp.class);

						if (null != getApplistRsp) {
							if (null != listener) {
								listener.onGetVmlistDone(getApplistRsp, 0);
							}

							return getApplistRsp;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != listener) {
					listener.onGetVmlistDone(getApplistRsp, 0);
				}
				return null;
			}
			return null;
		}
    }
    
    /**
     * 获取应用图标
     */
    public static GetAppIconRsp getAppIcon(final String url, final ArrayList<AppModel> appList)
    {
        return getAppIcon(url, appList, null);
    }
    
    /**
     * Requires a non-null appList. Returns the parsed reply and passes it to onGetAppIconDone. No
     * cancel check is made here, so any reply text goes straight to parsing.
     */
    public static GetAppIconRsp getAppIcon(final String url, final ArrayList<AppModel> appList, Context context)
    {
    	synchronized (lock) {
			GetAppIconRsp getAppIconRsp = null;

			if (null != url && "" != url && null != appList) {
				// 调用应用图标接口
				try {
					String urlString = url + "/services/api/desktop/getAppIcon";

					String appListStr = JSONHelper.toJSON(appList);
					// The body is built as text because appListStr is already JSON. With tokenId
					// abc it reads {"tokenId":"abc","appList":[...]}, with tokenId placed between
					// the quotes as it stands.
					HttpMethod.doPostMethod(urlString,
							"{\"tokenId\":\"" + tokenId + "\",\"appList\":"
									+ appListStr + "}", context);

					String responseEntity = HttpMethod.postMetodResponse();

					getAppIconRsp = JSONHelper.parseObject(responseEntity,
							GetAppIconRsp.class);

					if (null != getAppIconRsp) {
						if (null != listener) {
							listener.onGetAppIconDone(getAppIconRsp, 0);
						}

						return getAppIconRsp;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != listener) {
					listener.onGetAppIconDone(getAppIconRsp, 0);
				}
				return null;
			}
			return null;
		}
    }
    
    public static GetVMListRsp getAppList(final String url)
    {
        return getAppList(url, null);
    }
    
    /**
     * 获取应用列表
     */
    public static GetVMListRsp getAppList(final String url, Context context)
    {
    	// Uses the same getVmList endpoint as getVmList; the two requests differ only in the extra
    	// queryType 1.
    	synchronized (lock) {
			GetVMListRsp getApplistRsp = null;

			if (null != url && "" != url) {
				// 调用getApplist接口
				try {
					String urlString = url + "/services/api/desktop/getVmList";

					JSONObject paraJson = new JSONObject();
					paraJson.put("tokenId", tokenId);
					paraJson.put("queryType", "1");

					HttpMethod
							.doPostMethod(urlString, paraJson.toString(), context);

					String responseEntity = HttpMethod.postMetodResponse();

					getApplistRsp = JSONHelper.parseObject(responseEntity,
							GetVMListRsp.class);

					if (null != getApplistRsp) {
						if (null != listener) {
							// setHanYuPinYin and setAppCgyName run on the reply before it reaches
							// onGetApplistDone. The returned object is that same instance.
							getApplistRsp.setHanYuPinYin();

							getApplistRsp.setAppCgyName();

							listener.onGetApplistDone(getApplistRsp, 0);
						}

						return getApplistRsp;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached for a null url, a null parse or a JSON error. It reports state -1 and
			// returns null.
			if (null != listener) {
				listener.onGetApplistDone(getApplistRsp, -1);
			}

			return null;
		}
    }
    
    public static VmLogonRsp vmLogon(String weburl, VmModel vm, String userName, String domain,
        String pwd, String macAddress, String clientName, String clientIP, String clientVersion,
        String clientType, String islogin, int farmVersion)
    {
        return vmLogon(weburl, vm, userName, domain, pwd, null, macAddress, clientName, clientIP,
            clientVersion, clientType, islogin, farmVersion);
    }
    
    /**
     * Makes no listener callback. Returns the parsed reply, a reply with result code -10 when the
     * request was cancelled, or null on bad input, an unparsable reply, or an encoding or JSON
     * error.
     */
    public static VmLogonRsp vmLogon(String weburl, VmModel vm, String userName, String domain,
        String pwd, Context context, String macAddress, String clientName, String clientIP,
        String clientVersion, String clientType, String islogin, int farmVersion)
    {
    	synchronized (lock) {
			if (null != weburl && "" != weburl && null != vm) {
				try {
					String url = weburl + "/services/api/desktop/loginVm";

					JSONObject paraJson = new JSONObject();
					paraJson.put("tokenId", tokenId);
					paraJson.put("id", vm.getSid());
					paraJson.put("dgId", vm.getDgId());

					// password is sent Base64-encoded
					String encodedPass = Base64.encodeToString(
							pwd.getBytes("UTF-8"), Base64.DEFAULT);
					// userInfo carries the trimmed userName and the password as Base64 of its
					// UTF-8 bytes. The domain, when farmVersion is above 1, sits at the top level
					// of the request instead.
					JSONObject userInfoJson = new JSONObject();
					userInfoJson.put("userName", userName.trim());
					if (farmVersion > 1) {
						if (null != domain && domain.length() != 0) {
							paraJson.put("domain", domain);
						}
					}
					userInfoJson.put("password", encodedPass);
					paraJson.put("userInfo", userInfoJson);

					// Optional client fields are added only when non-empty, so null and an empty
					// string both leave the key out.
					if (null != macAddress && macAddress.length() != 0) {
						paraJson.put("clientMac", macAddress);
					}

					if (null != clientName && clientName.length() != 0) {
						paraJson.put("clientName", clientName);
					}

					if (null != clientIP && clientIP.length() != 0) {
						paraJson.put("clientIp", clientIP);
					}
					if (null != clientVersion && clientVersion.length() != 0) {
						paraJson.put("clientVersion", clientVersion);
					}
					if (null != clientType && clientType.length() != 0) {
						paraJson.put("clientType", clientType);
					}

					// islogin is passed through unchanged as isEmergencyLogin.
					if (null != islogin && islogin.length() != 0) {
						paraJson.put("isEmergencyLogin", islogin);
					}

					HttpMethod
							.doPostMethod(url, paraJson.toString(), context);

					String responseEntity = HttpMethod.postMetodResponse();

					// A cancelled request becomes a locally built reply with result code -10, so
					// callers read the result code the same way as for a server reply.
					if (responseEntity != null
							&& responseEntity.contains("http cancel")) {
						VmLogonRsp vmLogonRsp = new VmLogonRsp();
						vmLogonRsp.setResultCode(-10);

						return vmLogonRsp;
					} else {
						VmLogonRsp vmLogonRsp = JSONHelper.parseObject(
								responseEntity, VmLogonRsp.class);

						if (null != vmLogonRsp) {
							return vmLogonRsp;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			return null;
		}
    }
    
    public static AppLogonRsp appLogon(String weburl, AppModel app, String userName, String domain,
        String pwd, String macAddress, String clientName, String clientIP, String clientVersion,
        String clientType, String islogin, int farmVersion)
    {
        return appLogon(weburl, app, userName, domain, pwd, null, macAddress, clientName, clientIP,
            clientVersion, clientType, islogin, farmVersion);
    }
    
    public static AppLogonRsp appLogon(String weburl, AppModel app, String userName, String domain,
        String pwd, Context context, String macAddress, String clientName, String clientIP,
        String clientVersion, String clientType, String islogin, int farmVersion)
    {
    	// Same flow as vmLogon, but it posts to getApploginInfo and identifies the app by appId,
    	// resourcePoolId, appGroupId and appType.
    	synchronized (lock) {
			if (null != weburl && "" != weburl && null != app) {

				try {
					String url = weburl + "/services/api/desktop/getApploginInfo";

					JSONObject paraJson = new JSONObject();
					JSONObject userInfoJson = new JSONObject();
					// The password is encoded before anything else, so an encoding failure skips
					// the request and returns null.
					String encodedPass = Base64.encodeToString(
							pwd.getBytes("UTF-8"), Base64.DEFAULT);

					paraJson.put("tokenId", tokenId);
					paraJson.put("appId", app.getAppId());
					userInfoJson.put("userName", userName.trim());
					if (farmVersion > 1) {
						if (null != domain && domain.length() != 0) {
							paraJson.put("domain", domain);
						}
					}
					userInfoJson.put("password", encodedPass);
					paraJson.put("userInfo", userInfoJson);
					paraJson.put("resourcePoolId",
							app.getResourcePoolId());
					paraJson.put("appGroupId", app.getAppGroupId());

					paraJson.put("appType", app.getAppType());
					if (null != macAddress && macAddress.length() != 0) {
						paraJson.put("clientMac", macAddress);
					}
					if (null != clientName && clientName.length() != 0) {
						paraJson.put("clientName", clientName);
					}
					if (null != clientIP && clientIP.length() != 0) {
						paraJson.put("clientIp", clientIP);
					}
					if (null != clientVersion && clientVersion.length() != 0) {
						paraJson.put("clientVersion", clientVersion);
					}
					if (null != clientType && clientType.length() != 0) {
						paraJson.put("clientType", clientType);
					}

					if (null != islogin && islogin.length() != 0) {
						paraJson.put("isEmergencyLogin", islogin);
					}

					HttpMethod
							.doPostMethod(url, paraJson.toString(), context);

					String responseEntity = HttpMethod.postMetodResponse();

					if (responseEntity != null
							&& responseEntity.contains("http cancel")) {
						AppLogonRsp appLogonRsp = new AppLogonRsp();
						appLogonRsp.setResultCode(-10);

						return appLogonRsp;
					} else {
						AppLogonRsp applogonRsp = JSONHelper.parseObject(
								responseEntity, AppLogonRsp.class);

						if (null != applogonRsp) {
							return applogonRsp;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
    }
    
    /**
     * 重新登录以获取新的tokenId
     */
    public static boolean loginReget(Context context, final String url, final String domain,
        final String userName, final String password, final String randomCode, int farmVersion)
    {
    	// A cut-down login that sends username, domain, password and dynamic code and only
    	// refreshes tokenId. Returns true only when the reply parses with result code 0, and makes
    	// no listener call.
    	synchronized (lock) {
			if (null != url && url.length() != 0 && null != userName && userName.length() != 0 && null != password
					&& password.length() != 0) {
				// 调用登录接口
				try {
					String urlString = url + "/services/api/auth/login";

					JSONObject paraJson = new JSONObject();
					paraJson.put("username", userName.trim());
					if (farmVersion > 1) {
						if (null != domain && domain.length() != 0) {
							paraJson.put("domain", domain);
						}
					}
					paraJson.put("password", password);
					if (null != randomCode && randomCode.length() != 0) {
						paraJson.put("dymanicCode", randomCode);
					}

					HttpMethod
							.doPostMethod(urlString, paraJson.toString(), context);

					String responseEntity = HttpMethod.postMetodResponse();

					LoginRSP loginRSP = JSONHelper.parseObject(responseEntity,
							LoginRSP.class);

					if (null != loginRSP && loginRSP.getResultCode() == 0) {
						tokenId = loginRSP.getTokenId();

						return true;
					}
				} catch (JSONException e) {
					return false;
				}
			}
			return false;
		}
    }
    
    public static boolean reGetToken(final String url, final String username, final String password,
        int farmVersion)
    {
        return reGetToken(url, username, password, null, farmVersion);
    }
    
    public static boolean reGetToken(final String url, final String username, final String password,
        Context context, int farmVersion)
    {
        // Logs in again without domain, dynamic code or context, then refreshes the application
        // list and then the desktop list, and both refreshes report to the listener. Each call
        // takes the lock on its own, so other locked calls can run between these steps.
        if (loginReget(null, url, null, username, password, null, farmVersion))
        {
            getAppList(url, context);
            getVmList(url, context);
            return true;
        }
        return false;
    }
    
    /**
     * 请求FARM版本
     * 
     * @param url
     */
    public static GetServerInfoRsp checkVersion(final String url)
    {
        return checkVersion(url, null);
    }
    
    /**
     * Runs without the lock. onGetWIVersionDone receives the parsed info with state 0 and the raw
     * reply text, or null with -1 when parsing throws.
     */
    public static GetServerInfoRsp checkVersion(final String url, Context context)
    {
        
        String urlString = url + "/services/api/monitor/getServerInfos";
        HttpMethod.doGetMethod(urlString, context);
        
        // The GET reply is read with getMetodResponse, the counterpart of postMetodResponse.
        String responseEntity = HttpMethod.getMetodResponse();
        try
        {
            GetServerInfoRsp serverVersion = JSONHelper.parseObject(responseEntity,
                GetServerInfoRsp.class);
            if (null != listener)
            {
                listener.onGetWIVersionDone(serverVersion, 0,
                	responseEntity);
            }
            return serverVersion;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (null != listener)
        {
            listener.onGetWIVersionDone(null, -1,
                responseEntity);
        }
        
        return null;
    }

    
    /**
     * Same request as checkVersion, but the reply is parsed as GetServerInfoCloudRsp and reported
     * through onGetWIVersionCloudDone.
     */
    public static GetServerInfoCloudRsp checkVersionCloud(final String url, Context context)
    {
        
        String urlString = url + "/services/api/monitor/getServerInfos";
        Log.i(TAG, "checkVersionCloud url:" + urlString);
        HttpMethod.doGetMethod(urlString, context);
        
        String responseEntity = HttpMethod.getMetodResponse();
        try
        {
            GetServerInfoCloudRsp serverInfoRsp = JSONHelper.parseObject(responseEntity,
            		GetServerInfoCloudRsp.class);
            if (null != listener)
            {
                listener.onGetWIVersionCloudDone(serverInfoRsp, 0,
                	responseEntity);
            }
            return serverInfoRsp;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (null != listener)
        {
	        listener.onGetWIVersionCloudDone(null, -1,
	                responseEntity);
        }
        
        return null;
    }
    
    /**
     * favoriteApp
     * 
     * @param portalURL
     * @param domain
     * @param app
     */
    public static FavorityRsp favoriteApp(String portalURL, String username, String domain,
        AppModel app, boolean isAdd, int position, View list, int farmVersion)
    {
        return favoriteApp(portalURL, username, domain, app, isAdd, position, list, null,
            farmVersion);
    }
    
    /**
     * The listener gets success true only for result code 0. WI_TOKEN_TIME_OUT_ERROR is returned
     * with no callback, and any other reply, a JSON error or bad input gives success false.
     * position and list are handed back untouched for the caller's view.
     */
    public static FavorityRsp favoriteApp(String portalURL, String username, String domain,
        AppModel app, boolean isAdd, int position, View list, Context context, int farmVersion)
    {
    	synchronized (lock) {
			if (null != portalURL && "" != portalURL && null != app) {
				try {
					String url = portalURL + "/services/api/desktop/dealFavoriteApp";

					JSONObject paraJson = new JSONObject();

					paraJson.put("tokenId", tokenId);
					paraJson.put("appId", app.getAppId());
					paraJson.put("userName", username);
					if (farmVersion > 1) {
						if (null != domain && domain.length() != 0) {
							paraJson.put("domain", domain);
						}
					}

					// isAdd true sends favoriteFlag 1, false sends 0.
					if (isAdd) {
						paraJson.put("favoriteFlag", 1);
					} else {
						paraJson.put("favoriteFlag", 0);
					}
					paraJson.put("farmId", app.getFarmId());

					HttpMethod
							.doPostMethod(url, paraJson.toString(), context);
					String responseEntity = HttpMethod.postMetodResponse();

					FavorityRsp response = JSONHelper.parseObject(
							responseEntity, FavorityRsp.class);

					if (null != response && response.getResultCode() == 0) {

						if (null != listener) {
							listener.onFavorityAppDone(app, true, isAdd,
									position, list);
						}
					} else if (null != response
							&& response.getResultCode() == WI_TOKEN_TIME_OUT_ERROR) {
						return response;
					} else {
						if (null != listener) {
							listener.onFavorityAppDone(app, false, isAdd,
									position, list);
						}
					}
					return response;
				} catch (JSONException e) {
					if (null != listener) {
						listener.onFavorityAppDone(app, false, isAdd, position, list);
					}
					return null;
				}
			}
			if (null != listener) {
				listener.onFavorityAppDone(app, false, isAdd, position, list);
			}
			return null;
		}
    }
    
    public static SessionInfoRsp getSessioinInfo(String portalUrl, String userName, String domain,
        int farmVersion)
    {
        return getSessioinInfo(portalUrl, userName, domain, null, farmVersion);
    }
    
    /**
     * getSessioinInfo
     * 
     * @param portalUrl
     * @param userName
     * @param domain
     */
    public static SessionInfoRsp getSessioinInfo(String portalUrl, String userName, String domain,
        Context context, int farmVersion)
    {
    	// Returns the reply whenever it parses. Result 0 also reports state 0,
    	// WI_TOKEN_TIME_OUT_ERROR reports nothing, and any other result, including a null parse,
    	// reports -1.
    	synchronized (lock) {
			if (null != portalUrl && "" != portalUrl) {
				try {
					String url = portalUrl
							+ "/services/api/desktop/getSessionByUserName";

					JSONObject paraJson = new JSONObject();

					paraJson.put("tokenId", tokenId);
					paraJson.put("userName", userName);
					if (farmVersion > 1) {
						if (null != domain && domain.length() != 0) {
							paraJson.put("domain", domain);
						}
					}

					HttpMethod
							.doPostMethod(url, paraJson.toString(), context);

					String response = HttpMethod.postMetodResponse();

					SessionInfoRsp r = JSONHelper.parseObject(response,
							SessionInfoRsp.class);

					if (null != r && r.getResultCode() == 0) {
						if (null != listener) {
							listener.onGetSessionInfoDone(r, 0);
						}

						return r;
					} else if (null != r
							&& r.getResultCode() == WI_TOKEN_TIME_OUT_ERROR) {
						return r;
					} else {
						if (null != listener) {
							listener.onGetSessionInfoDone(r, -1);
						}
						return r;
					}

				} catch (JSONException e) {
					if (null != listener) {
						listener.onGetSessionInfoDone(null, -1);
					}
					return null;

				}
			}
			if (null != listener) {
				listener.onGetSessionInfoDone(null, -1);
			}
			return null;
		}
    }
    
    /**
     * 重启桌面虚拟机
     */
    
    public static rebootVmRsp rebootVM(String weburl, String username, String domain, VmModel vmModel,
        boolean isRebootForce, int farmVersion)
    {
        return rebootVM(weburl, username, domain, vmModel, isRebootForce, null, farmVersion);
    }
    
    /**
     * Returns the parsed reply or null, with no listener calls. The domain sent is the VM's own
     * from getVmDomain, not the domain argument, and only for farm versions above 1. sid and
     * groupId are left out when null.
     */
    public static rebootVmRsp rebootVM(String weburl, String username, String domain, VmModel vmModel,
        boolean isRebootForce, Context context, int farmVersion)
    {
    	synchronized (lock) {
			if (null != weburl && "" != weburl && null != vmModel) {
				String url = weburl + "/services/api/desktop/rebootVm";
				try {

					JSONObject paraJson = new JSONObject();

					paraJson.put("tokenId", tokenId);
					String sid = vmModel.getSid();
					String getVmDoamin = vmModel.getVmDomain();
					String groupid = vmModel.getGroupId();

					if (null != sid) {
						paraJson.put("sid", sid);
					}

					paraJson.put("userName", username);
					if (farmVersion > 1 && null != getVmDoamin) {
						paraJson.put("domain", getVmDoamin);
					}

					if (null != groupid) {
						paraJson.put("groupId", groupid);
					}

					// isForceReboot is sent as a JSON boolean rather than a string.
					paraJson.put("isForceReboot", isRebootForce);
					HttpMethod
							.doPostMethod(url, paraJson.toString(), context);
					String response = HttpMethod.postMetodResponse();

					rebootVmRsp r = JSONHelper.parseObject(response,
							rebootVmRsp.class);
					return r;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
    }
    
    /**
     * 关闭桌面虚拟机
     * 
     * @param weburl
     * @param username
     * @param vmModel
     * @param isForceStop
     *            true表示强制关机
     * @param farmVersion
     */
    public static StopUserVMRsp stopUserVM(String weburl, String username, String domain, VmModel vmModel,
        boolean isForceStop, int farmVersion)
    {
    	// Follows rebootVM but posts to stopVm with isForceStop, through the two-argument
    	// doPostMethod that takes no Context. The domain again comes from the VM model.
    	synchronized (lock) {
			if (null != weburl && "" != weburl && null != vmModel) {
				String url = weburl + "/services/api/desktop/stopVm";
				try {
					JSONObject paraJson = new JSONObject();

					paraJson.put("tokenId", tokenId);
					String sid = vmModel.getSid();
					String getVmDoamin = vmModel.getVmDomain();
					String groupid = vmModel.getGroupId();

					if (null != sid) {
						paraJson.put("sid", sid);
					}

					paraJson.put("userName", username);
					if (farmVersion > 1 && null != getVmDoamin) {
						paraJson.put("domain", getVmDoamin);
					}

					if (null != groupid) {
						paraJson.put("groupId", groupid);
					}

					paraJson.put("isForceStop", isForceStop);

					HttpMethod.doPostMethod(url, paraJson.toString());
					String response = HttpMethod.postMetodResponse();

					StopUserVMRsp r = JSONHelper.parseObject(response,
							StopUserVMRsp.class);
					return r;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
    }
    
    public static boolean checkWiState(String weburl)
    {
        return checkWiState(weburl, null);
    }
    
    public static boolean checkWiState(String weburl, Context context)
    {
    	String url = weburl + "/services/monitor/monitorStatus";
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		else if (!url.startsWith("https://") && url.startsWith("http://"))
		{
			url = "https://" + url.substring(7);
		}
		HttpMethod.doGetMethod(url, context);
        
        String responseEntity = HttpMethod.getMetodResponse();
        
        // Health is a plain substring match on "WIState":"ok" exactly as written, with no JSON
        // parsing, so a reply with spaces around the colon gives false.
        if (null != responseEntity && responseEntity.contains("\"WIState\":\"ok\""))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Runs HttpMethod.cancelRequest on a new thread and does not take the lock, so it can act
     * while another method holds the lock waiting for its reply. Methods that then see http cancel
     * in a reply report -10.
     */
    public static void cancelRequest()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                HttpMethod.cancelRequest();
            }
        }).start();
    }
    
    /**
     * 请求验证码
     * 
     * @param portalUrl
     */
    public static void verifyCodeServlet(String portalUrl)
    {
        verifyCodeServlet(portalUrl, null);
    }
    
    /**
     * Runs without the lock. It fetches the image as a stream, then decodes it on a new thread and
     * calls onGetVerifyCodeDone from that thread. A null stream produces no callback at all.
     */
    public static void verifyCodeServlet(String portalUrl, Context context)
    {
        String realURL = portalUrl + "/servlet/VerifyCodeServlet";
        
        HttpMethod.doGetVerifyCodeMethod(realURL, context);
        InputStream response = HttpMethod.getVerifyMetodResponse();
        
        if (null != response)
        {
            new Thread(new Runnable()
            {
                
                public InputStream verifyCodeResponse;
                
                // init stores the stream in the anonymous Runnable and returns it, because an
                // anonymous class cannot take constructor arguments.
                Runnable init(InputStream verifyCodeStream)
                {
                    verifyCodeResponse = verifyCodeStream;
                    return this;
                }
                
                @Override
                public void run()
                {
                    Bitmap bitmap = BitmapFactory.decodeStream(verifyCodeResponse);
                    
                    if (null != listener)
                    {
                        listener.onGetVerifyCodeDone(bitmap);
                    }
                }
            }.init(response)).start();
        }
    }
    
    /**
     * 请求vcode验证码，结果通过onGetVerifyVCodeDone回调
     * 
     * @param portalUrl
     */
    public static VerifyCodeRsp verifyVcodeServlet(String portalUrl, Context context, String version,
        String sessionID)
    {
    	// Requires non-null portalUrl and sessionID, and posts version and sessionId to localvcode
    	// without a Context. The result reaches the caller only through onGetVerifyVCodeDone, and
    	// a JSON error produces no callback.
    	synchronized (lock) {
			if (null != portalUrl && "" != portalUrl && null != sessionID && "" != sessionID) {
				try {
					String url = portalUrl + "/servlet/localvcode";

					JSONObject paraJson = new JSONObject();

					paraJson.put("version", version);
					paraJson.put("sessionId", sessionID);

					HttpMethod.doPostMethod(url, paraJson.toString());
					String responseEntity = HttpMethod.postMetodResponse();

					VerifyCodeRsp verifyCode = JSONHelper.parseObject(
							responseEntity, VerifyCodeRsp.class);

					if (null != listener) {
						listener.onGetVerifyVCodeDone(verifyCode);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
    }
    
    /**
     * The post and its read run under the lock. The listener gets 0 on success, -10 on "http
     * cancel", the server's result code on failure, and -1 for bad input, an unparsable reply or a
     * JSON error. An encoding error produces no callback.
     */
    public static void onChangeUserPwd(String portalUrl, String domain, String userName,
        String oldPwd, String newPwd, int farmVersion)
    {
        // All four inputs must be non-empty. Otherwise -1 is reported and no request is sent.
        if (!(null != portalUrl && portalUrl.length() != 0 && null != userName && userName.length() != 0 &&
            null != oldPwd && oldPwd.length() != 0 && null != newPwd && newPwd.length() != 0))
        {
            if (null != listener)
            {
                listener.onChangeUserPwd(-1);
            }
            return;
        }
        
        try
        {
            // Both passwords are sent as Base64 of their UTF-8 bytes. Unlike in login, the
            // username is not trimmed.
            String encodedPass = Base64.encodeToString(oldPwd.getBytes("UTF-8"), Base64.DEFAULT);
            String newencodedPass = Base64.encodeToString(newPwd.getBytes("UTF-8"), Base64.DEFAULT);
            String url = portalUrl + "/services/api/auth/changePwd";
            JSONObject paraJson = new JSONObject();
            paraJson.put("username", userName);
            paraJson.put("oldpwd", encodedPass);
            paraJson.put("newpwd", newencodedPass);
            if (farmVersion > 1)
            {
                if (null != domain && domain.length() != 0)
                {
                    paraJson.put("domain", domain);
                }
            }
            
            String responseEntity;
            synchronized (lock)
            {
                HttpMethod.doPostMethod(url, paraJson.toString());
            
                responseEntity = HttpMethod.postMetodResponse();
            }
            
            if (null != responseEntity && responseEntity.contains("http cancel") && null != listener)
            {
            	listener.onChangeUserPwd(-10);
            }
            else
            {
            	// The reply is parsed with the login reply type, and only its result code is used.
            	LoginRSP loginRSP = JSONHelper.parseObject(responseEntity, LoginRSP.class);
            	
                if (null != loginRSP && loginRSP.getResultCode() == 0)
                {
                    if (null != listener)
                    {
                        listener.onChangeUserPwd(0);
                    }
                }
                else if (null != loginRSP)
                {
                    if (null != listener)
                    {
                        listener.onChangeUserPwd(loginRSP.getResultCode());
                    }
                }
                else
                {
                    if (null != listener)
                    {
                        listener.onChangeUserPwd(-1);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            if (null != listener)
            {
                listener.onChangeUserPwd(-1);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
    }

	/**
	 * GETs the order by orderId, with the same https rewrite as checkWiState and without the lock.
	 * Returns true whenever parsing does not throw, even when it yields null, and in that case no
	 * callback is made. Returns false after a JSONException.
	 */
	public static boolean getPayInfo(String weburl, Context context, String orderId) 
	{
		String url = weburl + "/rest/v1.0/pays/huawei/"+ orderId;
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		else if (!url.startsWith("https://") && url.startsWith("http://"))
		{
			url = "https://" + url.substring(7);
		}
		Log.i(TAG, "url:" + url);
		HttpMethod.doGetMethod(url, context);
        
        String responseEntity = HttpMethod.getMetodResponse();
        try
        {
        	OrderPayInfo orderPayinfo = JSONHelper.parseObject(responseEntity, OrderPayInfo.class);
            if (null != orderPayinfo && null != listener)
            {
            	listener.onGetPayInfo(orderPayinfo);
            }
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
	}
}
