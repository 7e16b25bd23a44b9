/*
 * Drives a session through the static HdpNatives calls and receives native events as
 * HdpNativeCall's CloudClientListener. prepareSession records the parameters under stateLock and
 * posts LaunchVmFromServiceTask. connectHdp applies client and display settings and then starts
 * the client. onStartVmWindow moves the state to CONNECTED (3), and onClose moves it to ERROR_ST
 * on any nonzero error code. Stopping, whether from disconnect, stop or setBackgroundMode, is
 * posted to the service handler.
 */
package com.huawei.ahdp.session.operate;

import android.content.Intent;

import com.huawei.ahdp.control.DisplayUtil;
import com.huawei.ahdp.model.HdpNativeCall;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.session.SbcAppPresenter;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;

public class VmOperateImplV2 extends AbstractVmOperate implements HdpNativeCall.CloudClientListener {
    private static final String TAG = "VmOperateImplV2";

    public VmOperateImplV2(VmService service) {
        super(service);
        // Registers this object so that native window and close events reach onStartVmWindow and
        // onClose.
        HdpNativeCall.getInstance().setCloudClientListener(this);
    }

    @Override
    public void setBackgroundMode(boolean exitProcess) {
        Log.v(TAG, "Stop hdp client, kill: " + exitProcess);
        // StopClientTask runs on the handler and carries exitProcess with it.
        service.getHandler().post(new StopClientTask(exitProcess));
    }

    @Override
    public boolean prepareSession(HwCloudParam cloudParam) {
        if (null == cloudParam) {
            Log.e(TAG, "Check launch parameters failed: ");
            return false;
        }
        synchronized (stateLock) {
            // Only READY (0) may start a session; an aborted call leaves the running session's
            // parameters.
            if (state != 0) {
                Log.w(TAG, "VM srv already started, abort. mVmState: " + state);
                return false;
            }
            this.cloudParam = cloudParam;
            applySessionType(cloudParam);
            pendingUrl = cloudParam.getMac();

            {
                String openId = cloudParam.getOpenId();
                String userName = cloudParam.getUserId();
                String oauthToken = cloudParam.getAccessToken();
                service.getApp().setSessionInfo(null, null, openId, userName, oauthToken);
            }
        }

        service.getHandler().post(new LaunchVmFromServiceTask(this));
        return true;
    }

    @Override
    public void disconnect() {
        boolean isDisconnect;
        synchronized (stateLock) {
            // Unlike the LibHDP variant, this one expects CONNECTED (3). The first call in that
            // state posts the native stop, repeated calls do nothing, and any other state becomes
            // DISCONNECTED with detail 3.
            if (state != 3) {
                updateState(6, 3, 0, false);
                return;
            } else {
                if (!initialized) {
                    initialized = true;
                    isDisconnect = true;
                } else {
                    isDisconnect = false;
                }
            }
        }

        if (!isDisconnect) {
            return;
        }
        service.getHandler().post(HdpNatives::nStopHdpClient);
    }

    @Override
    public void pause() {
    }

    @Override
    public void handleIntent(Intent intent) {
        // The login URL extra is decoded first, and a null result skips the app launch below.
        String loginParams = decodeUrl(intent.getStringExtra("sbc_login_info_url"));
        boolean backToSbc = intent.getBooleanExtra("back_to_sbc", false);
        Log.v(TAG, "isBackToSbc: " + backToSbc);
        Log.v(TAG, "mVmState: " + state);

        // Intents that arrive in any state other than CONNECTED are only logged.
        if (state == 3) {
            try {
                updateState(3, 0, 0, false);
            } catch (Exception e) {
                Log.e(TAG, "Failed to Activity VM: " + e.getMessage());
            }

            if (loginParams != null) {
                Log.i(TAG, "startRailApp begin");
                HdpNatives.nStartHdpApp(loginParams);

                Log.i(TAG, "startRailApp end");
            }
        }
    }

    @Override
    public void onClose(int majorErrCode, int minErrCode) {
        // Zero major and minor codes count as a normal close and leave the state unchanged.
        if (majorErrCode == 0 && minErrCode == 0) {
            return;
        }

        Log.e(TAG, "receive hdp error, major:" + majorErrCode + ",minor:" + minErrCode);
        synchronized (stateLock) {
            updateState(12, majorErrCode, 0, false);
        }
    }

    @Override
    public void onStartVmWindow() {
        synchronized (stateLock) {
            updateState(3, 0, 0,
                    false);
        }
    }

    @Override
    public void stop() {
        Log.v(TAG, "Remote stop hdp client...");
        service.getHandler().post(HdpNatives::nStopHdpClient);
        // The presenter is released on the calling thread right away, while the native stop waits
        // for the handler.
        SbcAppPresenter.release();
    }

    @Override
    protected void connectHdp(String loginUrl) {
        // cloudParam must be set here, since it is dereferenced below. Settings, display settings
        // and the SBC listener are all applied before nStartHdpClient so the client starts with
        // them.
        HdpNatives.HdpSettings settings = new HdpNatives.HdpSettings();
        int networkType = android.support.design.animation.DeviceIdUtils.getNetTypeCode(service);
        settings.setNetType(networkType);
        settings.setVagCertPath(Log.getLogRootPath() + "/" + "config");
        settings.setEnableFps(true);
        settings.setEnableNetDelay(true);
        HdpNatives.nHdpSetHdpSettings(settings);
        HdpNatives.DisplaySettings displaySettings = DisplayUtil.createDisplaySettings(service,
                DisplayUtil.getDisplayWidth(service), DisplayUtil.getDisplayHeight(service),
                0);
        displaySettings.setUseMediaCodec(false);
        displaySettings.setUseHwH264Decode(cloudParam.isUseHwDecode());
        HdpNatives.nHdpSetDisplaySettings(displaySettings);
        HdpNativeCall.getInstance().setSbcAppListener(SbcAppPresenter.getInstance());
        HdpNatives.nStartHdpClient(loginUrl);
    }
}
