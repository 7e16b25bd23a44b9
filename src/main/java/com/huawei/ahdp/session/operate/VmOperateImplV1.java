/*
 * Drives a remote desktop session through the LibHDP native library and the SessionState
 * singleton, then follows the native event callbacks as the session runs. prepareSession checks
 * and records the launch parameters under stateLock and posts LaunchVmTask to the service handler.
 * onStartDone, onConnectDone, onDisconnecting, onDisconnected and onCloseDone then move the VM
 * state with updateState or post further handler tasks. Most of these updateState calls are made
 * while holding stateLock. For on-demand VMs, postVmStatus reports online or offline status to the
 * WI server, and once a connection succeeds it repeats that report on a timer.
 */
package com.huawei.ahdp.session.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.RpcHelper;
import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.ahdp.wi.cs.WIInterface;

import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class VmOperateImplV1 extends AbstractVmOperate implements LibHDP.EventListener {
    private static final String TAG = "VmOperateImplV1";
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    private static final int CHECK_INTERVAL = 1000 * 60 * 5;
    /**
     * Fails only when the gateway and client authentication are both on but no gateway IPs were
     * decoded. Otherwise it sets STARTING (1), with detail 0 when no certificate check applies and
     * 1 when it does. prepareSession calls it while holding stateLock.
     */
    private boolean checkCertificate(HwCloudParam cloudParam) {
        if (cloudParam.useGw == 0
                || cloudParam.clientAuth == 0) {
            Log.i(TAG, "Do not need to verify certificate: useGw: " + cloudParam.useGw
                    + ", clientAuth: " + cloudParam.clientAuth);
            updateState(1, 0, 0, false);
        } else {
            if (cloudParam.gwIps == null || cloudParam.gwIps.length == 0) {
                Log.e(TAG, "Can not decode gwIps(" + Arrays.toString(cloudParam.gwIps)
                        + " from url: " + cloudParam.url);
                return false;
            }
            updateState(1, 1, 0, false);
        }
        return true;
    }

    public VmOperateImplV1(VmService service) {
        super(service);
        // Registers this object so that SessionState delivers the LibHDP events handled below.
        SessionState.getInstance().setEventListener(this);
    }

    @Override
    public void setBackgroundMode(boolean exitProcess) {
        Log.v(TAG, "vmTerm, " + "kill: " + exitProcess);
        // An on-demand VM reports itself offline and passes exitProcess on to the callback. Any other
        // VM kills this process outright when exitProcess is set.
        if (null != cloudParam && cloudParam.onDemandVm) {
            postVmStatus(false, cloudParam, exitProcess);
        } else {
            if (exitProcess) {
                Log.i(TAG, "Killing process: " + Process.myPid());
                Process.killProcess(Process.myPid());
            }
        }
    }

    // Maps the VM state codes passed to updateState to readable names.
    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "READY";
            case 1:
                return "STARTING";
            case 4:
                return "STARTED";
            case 2:
                return "CONNECTING";
            case 3:
                return "CONNECTED";
            case 5:
                return "DISCONNECTING";
            case 6:
                return "DISCONNECTED";
            case 7:
                return "CLOSING";
            case 8:
                return "CLOSED";
            case 10:
                return "ERROR_CA";
            case 11:
                return "ERROR_CN";
            case 12:
                return "ERROR_ST";
            default:
                return "UNKNOWN: " + state;
        }
    }

    /**
     * Builds the client identity from ANDROID_ID, so an ID of "1a2b" gives "android-1a2b". An
     * empty or null ID falls back to "accessclient_android", and a null url or version becomes "".
     */
    public static void setClientInfo(Context context, String url) {
        if (null == url) {
            url = "";
        }
        String clientName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(clientName)) {
            Log.v(TAG, "Cannot get device name from secure settings(ANDROID_ID): " + clientName);
        } else {
            clientName = "android-" + clientName;
        }

        if (TextUtils.isEmpty(clientName)) {
            clientName = "accessclient_android";
        }

        String clientVer = VersionUtils.getAppVersionName(context);
        if (null == clientVer) {
            clientVer = "";
        }

        // The cast throws if the application context is not an AhdpApplication, and requireNonNull
        // throws if it is null.
        Objects.requireNonNull((AhdpApplication) context.getApplicationContext());
        Log.v(TAG, "Client Info: " + "VER: " + clientVer);

        SessionState.getInstance().setClientInformation(url, clientName, "android", clientVer,
                LibHDP.getAppPackageName(context));
    }

    /**
     * Does nothing unless the VM is on-demand. A JSONException raised while building the request
     * is logged and not rethrown, and the callback receives both isOnline and exitProcess.
     */
    protected void postVmStatus(boolean isOnline, HwCloudParam cloudParam, boolean exitProcess) {

        if (null == cloudParam || !cloudParam.onDemandVm) {
            return;
        }

        try {
            WIInterface.postVmStatusToWi(cloudParam.srvUrl, isOnline, cloudParam.startTime,
                    cloudParam.vmName, cloudParam.transactionId, cloudParam.signKey,
                    new LoginResultCallback(this, isOnline, exitProcess));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean prepareSession(HwCloudParam cloudParam) {
        if (null == cloudParam) {
            Log.e(TAG, "Check launch parameters failed: ");
            return false;
        }
        // The library load and the hardware-decode setting run before the state check, so they
        // take effect even when the call is rejected below.
        SessionState.getInstance().LoadHdpV1Library();
        LibHDP.setEnableHwDecode(cloudParam.isUseHwDecode());

        LibHDP.setVagCertPath(Log.getLogRootPath() + "/" + "config");

        RpcHelper rpcHelper = new RpcHelper(service.getApp(), service.getPackageName());
        rpcHelper.initEnvironment();

        synchronized (stateLock) {

            // Only READY (0) may start a new session.
            if (state != 0) {
                Log.w(TAG, "VM srv already started, abort. mVmState: " + state);
                return false;
            }
            this.cloudParam = cloudParam;
            applySessionType(cloudParam);

            // Sets the global SessionType flag for SBC app sessions.
            if (cloudParam.sessionType == SessionType.SESSION_SBC_APP) {
                SessionType.setSessionTypeApp(true);
            }

            if (!checkCertificate(cloudParam)) {
                return false;
            }

            // pendingUrl is passed to setClientInfo later, from both pause and onConnectDone.
            pendingUrl = cloudParam.getMac();

            {
                String openId = cloudParam.getOpenId();
                String userName = cloudParam.getUserId();
                String oauthToken = cloudParam.getAccessToken();
                service.getApp().setSessionInfo(null, null, openId, userName, oauthToken);
            }
        }

        // The launch runs later on the handler after the lock is released, so true means the
        // request was accepted, not that the VM is connected.
        service.getHandler().post(new LaunchVmTask(this));
        return true;
    }

    @Override
    public void disconnect() {
        boolean isReleaseAndCheckAccount;
        synchronized (stateLock) {
            // Outside STARTED (4) the state goes straight to DISCONNECTED with detail 3. In
            // STARTED, only the first call sets initialized and posts ReleaseSessionTask, and
            // later calls do nothing.
            if (state != 4) {
                updateState(6, 3, 0, false);
                return;
            } else {
                if (!initialized) {
                    initialized = true;
                    isReleaseAndCheckAccount = true;
                } else {
                    isReleaseAndCheckAccount = false;
                }
            }
        }

        if (!isReleaseAndCheckAccount) {
            return;
        }

        ReleaseSessionTask task = ReleaseSessionTask.INSTANCE;
        service.getHandler().post(task);
    }

    @Override
    public void pause() {
        VmService.VmCallback callback = service.getCallback();
        Object lock = service.getLock();
        // Holds the service lock rather than stateLock, and proceeds only in CONNECTED (3).
        synchronized (lock) {
            if (state != 3) {
                return;
            }

            if (null != callback) {
                callback.onDetailChanged(1, 0, 0, false);
            }
        }

        setClientInfo(service, pendingUrl);

        // VmBeginSessionTask receives the same lock and callback that were used above.
        service.getHandler().post(new VmBeginSessionTask(this, lock, callback));
    }

    public void onDisconnected(long hdpCookie) {
        Log.v(TAG, "SessionActivity.onDisconnected");

        // While the native close is not done, the detail is 2. Once it is done, the VM is reported
        // offline and the detail is 3 if disconnect has set initialized, else 0.
        if (!LibHDP.isCloseDone) {
            synchronized (stateLock) {
                updateState(6, 2, 0, false);
            }
        } else {
            synchronized (stateLock) {
                postVmStatus(false, cloudParam, false);
                updateState(6, initialized ? 3
                                : 0,
                        0, false);
            }
        }
    }

    public void onDisconnecting(long hdpCookie) {
        Log.v(TAG, "SessionActivity.onDisconnecting");

        // Uses the same detail choice as onDisconnected, without the offline report.
        if (!LibHDP.isCloseDone) {
            synchronized (stateLock) {
                updateState(5, 2, 0, false);
            }
        } else {
            synchronized (stateLock) {
                updateState(5, initialized
                                ? 3
                                : 0, 0,
                        false);
            }
        }
    }

    public void onCloseDone(long hdpCookie, int result) {
        Log.v(TAG, "SessionActivity.onCloseDone, ret: " + result);

        // Handling of the close result is deferred to the service handler.
        service.getHandler().post(new VmCloseTask(this, result));
    }

    public void onStartDone(long hdpCookie, int result) {
        Log.v(TAG, "SessionActivity.onStartDone, ret=" + result);

        // A nonzero result becomes ERROR_ST (12) with the result as detail. Zero becomes STARTED
        // (4) and posts SetAppInfoTask.
        if (result != 0) {
            Log.w(TAG, "start hdp failed,start to release session.");
            synchronized (stateLock) {
                updateState(12, result, 0, false);
            }
        } else {
            synchronized (stateLock) {
                updateState(4, 0, 0,
                        false);
            }
            Runnable task = SetAppInfoTask.INSTANCE;

            service.getHandler().post(task);
        }
    }

    public void onConnectDone(long hdpCookie, int result) {

        Log.v(TAG, "Connect done: ret: " + result);
        // An authentication failure reports the VM offline and sets ERROR_CN (11) with the result
        // as detail.
        if (result != 0) {

            Log.v(TAG, "Reconnect: reconnect failed with authentication, go to release the session.");
            synchronized (stateLock) {
                postVmStatus(false, cloudParam, false);
                updateState(11, result, 0, false);
            }
            return;
        } else {
            synchronized (stateLock) {
                updateState(3, 0, 0,
                        false);

                if (cloudParam != null && cloudParam.onDemandVm) {
                    // An existing startTime is kept, so a reconnect reports the original start
                    // time.
                    if (cloudParam.startTime == 0) {
                        cloudParam.startTime = System.currentTimeMillis();
                    }

                    // Cancelling the previous timer keeps at most one reporter running.
                    // Timer(true) uses a daemon thread, and the zero delay sends the first report
                    // at once.
                    if (null != timer) {
                        timer.cancel();
                    }
                    timer = new Timer(true);

                    // Report the on-demand VM as online every five minutes.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            postVmStatus(true, cloudParam, false);
                        }
                    }, 0, CHECK_INTERVAL);
                }
            }
        }

        setClientInfo(service, pendingUrl);
        VmService.VmCallback callback = service.getCallback();

        synchronized (stateLock) {
            // Without a callback, VmStartTask is never posted.
            if (null == callback) {
                return;
            }
            service.getHandler().post(new VmStartTask(this, callback));
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        boolean backToSbc = intent.getBooleanExtra("back_to_sbc", false);
        String loginInfo = intent.getStringExtra("sbc_logininfo_token");
        Log.v(TAG, "isBackToSbc: " + backToSbc);
        Log.v(TAG, "mVmState: " + state);

        // Below CONNECTED (3) the intent is only logged, and backToSbc is logged in either case.
        if (state < 3) {
            Log.w(TAG, "not connect. [mVmState: " + state + "]" + " postDelayed");

        } else {
            try {
                // Exceptions from updateState are logged rather than propagated.
                updateState(3, 0, 0, false);
            } catch (Exception e) {
                Log.e(TAG, "Failed to Activity VM: " + e.getMessage());
            }

            if (loginInfo != null) {
                Log.i(TAG, "startRailApp begin");
                SessionState.getInstance().startRailApp(loginInfo);

                Log.i(TAG, "startRailApp end");
            }
        }
    }

    @Override
    public void stop() {
        // Acts only for on-demand VMs, reporting offline with exitProcess true.
        if (null != cloudParam && cloudParam.onDemandVm) {
            postVmStatus(false, cloudParam, true);
        }
    }

    @Override
    public void connectHdp(String url) {
        // The network type code and the feature switch are passed to the native connect.
        int networkType = android.support.design.animation.DeviceIdUtils.getNetTypeCode(service);
        SessionState.getInstance().startConnect(url, service.getApp().getFeatureSwitch().isEnabled(),
                networkType);
    }
}
