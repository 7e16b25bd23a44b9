/*
 * Starts, binds and drives a remote VM session through VmService. onCreate starts a worker thread,
 * launches a hardware-decode probe, starts VmService and calls binderDied to run a bind retry
 * loop. On connect, ReVmServiceConnection links the death recipient, wraps the binder and
 * registers mReVmCallback. startLaunchVm then either reuses a running app session by sending a
 * login intent, or terminates the old session and calls vmLaunch, which waits up to 2 s for the
 * bind before posting doVmLaunch to the worker thread. State callbacks arrive off the UI thread,
 * are reposted to it, and runStateChangedOnUi dispatches them to vmReady or vmTerm; subclasses
 * override onVmReady and onRetrieveSignKey.
 */
package com.huawei.ahdp.wi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.view.Surface;

import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.session.IVmService;
import com.huawei.ahdp.session.VmCallback;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.WIInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TrampolineActivity is Just a Intermediary of component AUI.
 */
public class TrampolineActivity extends BaseActivity {
    public static final String EXTRA_HW_TOKEN_ID = "token_id";
    public static final String EXTRA_HW_UI_STYLE = "ui_style";
    public static final String EXTRA_LOW_VERSION_STYLE = "android_low_version_style";
    public static final int BACK_TO_WI_SET_TOKEN_EXIT = 203;
    protected final int REQ_ACTIVITY_SESSION = 1000;
    // Mark whether back from sbc or wi server
    protected boolean mIsSBCBackToWI = false;
    /**
     * Sent as the cloud_login_mode extra when an app session is reused; vmTerm resets it to 1000
     * after a successful stopVm.
     */
    public int mAccessMode = 1000;
    /**
     * Stays false until HwDecodeCheckTask finishes, so a launch made before the probe completes
     * uses software decoding.
     */
    protected boolean mUseHwDecode = false;
    /**
     * doVmLaunch sets this to the launch time, formatted to whole seconds.
     */
    protected String mInstanceID = "";
    protected IVmService mReVmService;
    private Handler workerHandler;
    /**
     * Holds the session key of the previous launch. It is null before the first launch, which
     * skips the user-change check.
     */
    private String lastSbcId = null;
    /**
     * Guards binding, unbinding and the mReVmService reference.
     */
    private final Object serviceLock = new Object();
    /**
     * The monitor that vmLaunch waits on and onServiceConnected notifies.
     */
    private final Object vmLaunchLock = new Object();
    protected boolean isReVmBound = false;
    protected ReVmDeathRecipient mReVmDeathMonitor = new ReVmDeathRecipient();
    protected ReVmServiceConnection mReVmCnn = new ReVmServiceConnection();
    /**
     * Set by vmLaunch just before it waits; onServiceConnected notifies only when this is set.
     */
    private boolean waitingForBind = false;

    /**
     * Initialize stuff.
     * Do some works, i.e. start service for VM.
     *
     * @param savedInstanceState instanceBundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The worker looper runs doVmLaunch and the sign-key step off the UI thread; onDestroy
        // quits it.
        HandlerThread workerThread = new HandlerThread("trmp-aui");
        workerThread.start();
        // Check hardware decoding whether is supported.
        new HwDecodeCheckTask().execute();
        workerHandler = new Handler(workerThread.getLooper());
        // Starting the service as well as binding it keeps VmService alive after this activity
        // unbinds.
        onStartVmService(new Intent(this, VmService.class));
        // Starts the initial bind to VmService.
        mReVmDeathMonitor.binderDied();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReVmDeathMonitor.cleanUp();
        // quitSafely runs messages that are already due and drops later ones, so a pending launch
        // may never run.
        workerHandler.getLooper().quitSafely();
    }

    protected void onStartVmService(Intent intent) {
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            Log.w("TrampolineAui", "Start vmservice failed!" + " IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * OnVmReady callback process, it is called when the VM state becomes ready.
     */
    protected void onVmReady(HwCloudParam hwCloudParam) {
    }

    // Hook for subclasses to fetch the sign key of an on-demand VM and pass it to the callback.
    protected void onRetrieveSignKey(String server, String sessionId, WIInterface.OnResultCallback<String> callback) {
    }

    protected void runStateChangedOnUi(HwCloudParam hwCloudParam, int vmState, int errorID, int errorBody) {
        // State 3 is treated as ready, and states 10 and 11 end the session; all other states are
        // ignored here.
        switch (vmState) {
            case 3:
                mReVmCnn.vmReady(hwCloudParam);
                break;
            case 10:
            case 11:
                mReVmCnn.vmTerm();
                break;
            default:
                break;
        }
    }

    /**
     * Used both to rebind after VmService's process dies and, from onCreate, to make the first
     * bind.
     */
    public class ReVmDeathRecipient implements IBinder.DeathRecipient {
        protected ReVmDeathRecipient() {
        }

        @Override
        public void binderDied() {
            // The lock is held only while the thread is started; the retry loop itself runs
            // unlocked.
            synchronized (serviceLock) {
                Log.i("TrampolineAui", "binderDied, need bindservice.");
                // Clearing the flag lets the loop below run.
                isReVmBound = false;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int i = 0;
                            // The loop makes up to 10 attempts 200 ms apart, about 2 s in all. It
                            // stops once onServiceConnected sets isReVmBound; for example, if the
                            // third attempt connects, no fourth is made.
                            while (!isReVmBound && i++ < 10) {
                                Log.i("TrampolineAui", "Begin bind VmService, retry: " + i);
                                Intent intent = new Intent(TrampolineActivity.this, VmService.class);
                                intent.setAction(IVmService.class.getName());
                                // BIND_AUTO_CREATE creates the service if it is not running. Each
                                // attempt passes the same connection object.
                                bindService(intent, mReVmCnn, Context.BIND_AUTO_CREATE);
                                Thread.sleep(200);
                            }
                        } catch (InterruptedException e) {
                            Log.w("TrampolineAui", "Bind server exception: " + e.getMessage());
                        }
                    }
                });
                thread.start();
            }
        }

        public void cleanUp() {
            synchronized (serviceLock) {
                // Unlinking, removing the callback and unbinding happen only while bound or while a
                // service is still held; unbindService on a connection that is not bound throws
                // IllegalArgumentException.
                if (isReVmBound || mReVmService != null) {
                    // Unlinking first keeps binderDied from starting a new bind loop after the
                    // activity is gone.
                    mReVmService.asBinder().unlinkToDeath(mReVmDeathMonitor, 0);
                    try {
                        // Stops state callbacks from reaching this activity before it unbinds.
                        mReVmService.removeCallback(mReVmCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    unbindService(mReVmCnn);
                    isReVmBound = false;
                }
            }
        }
    }

    public class ReVmServiceConnection implements ServiceConnection {
        protected ReVmServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("TrampolineAui", "onServiceConnected begin. ");
            // Connections to any other component are ignored and leave the bound state unchanged.
            if (!className.getClassName().equals("com.huawei.ahdp.session.VmService")) {
                Log.e("TrampolineAui", "onServiceConnected, class name is invalid! ");
                return;
            }

            synchronized (serviceLock) {
                try {
                    // Linking makes binderDied run again if VmService's process dies. linkToDeath
                    // throws RemoteException when that process is already dead.
                    service.linkToDeath(mReVmDeathMonitor, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // asInterface returns the service object itself when it runs in this process, and
                // a proxy otherwise.
                mReVmService = IVmService.IVmServiceStub.asInterface(service);
                try {
                    mReVmService.addCallback(mReVmCallback);
                } catch (RemoteException e) {
                    Log.e("TrampolineAui", "registerCallback fail:" + e.getMessage());
                }
            }

            // Setting this ends the retry loop in binderDied and lets vmLaunch skip its wait.
            isReVmBound = true;
            // vmLaunch may be waiting for the bind; wake it up.
            if (waitingForBind) {
                synchronized (vmLaunchLock) {
                    // Wakes a vmLaunch blocked in vmLaunchLock.wait so it proceeds before its 2 s
                    // timeout.
                    vmLaunchLock.notify();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes later calls log and return instead of calling a dead
            // binder.
            mReVmService = null;
            isReVmBound = false;
        }

        /**
         * Reports whether VmService says its VM is running. It returns false when the service is
         * not held or the call throws.
         */
        public boolean getVmInstanceStatus() {
            if (mReVmService != null) {
                try {
                    return mReVmService.isRunning();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("TrampolineAui", "getVmInstanceStatus mReVmService is null");
            }
            return false;
        }

        /**
         * Forwards the flag to setRailMode; vmTerm passes false.
         */
        public void setVmInstanceStatus(boolean bIsRail) {
            if (mReVmService != null) {
                try {
                    mReVmService.setRailMode(bIsRail);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("TrampolineAui", "setVmInstanceStatus mReVmService is null");
            }
        }

        public void vmLaunch(final HwCloudParam param) {
            Log.i("TrampolineAui", "vmlaunch begin... mIsReVmBound: " + isReVmBound);
            // When not yet bound, the calling thread blocks for at most 2 s. For example, a
            // connect after 300 ms resumes it at about 300 ms. After a timeout it still continues,
            // and doVmLaunch then returns without launching if no service is held.
            if (!isReVmBound) {
                synchronized (vmLaunchLock) {
                    try {
                        waitingForBind = true;
                        vmLaunchLock.wait(2000);
                    } catch (InterruptedException e) {
                        Log.w("TrampolineAui", "InterruptedException: " + e.getMessage());
                    }
                }
            }
            // Posting to the worker runs the sign-key step and startVm off the caller's thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (param == null) {
                        Log.w("TrampolineAui", "hwCloudParam is null.");
                        return;
                    }
                    // An on-demand VM needs its sign key before the launch.
                    if (param.onDemandVm) {
                        // This class's onRetrieveSignKey is empty, so an on-demand launch reaches
                        // doVmLaunch only when a subclass calls the callback.
                        onRetrieveSignKey(param.srvUrl, param.vmName,
                                new WIInterface.OnResultCallback<String>() {
                                    @Override
                                    public void onResult(String signKey) {
                                        // A null or empty key keeps the existing signKey, and the
                                        // launch still runs.
                                        if (!TextUtils.isEmpty(signKey)) {
                                            param.signKey = signKey;
                                        }
                                        doVmLaunch(param);
                                    }
                                });
                    } else {
                        doVmLaunch(param);
                    }
                }
            });
        }

        final void doVmLaunch(HwCloudParam param) {
            // With no service held, the launch is dropped silently.
            if (mReVmService == null) {
                return;
            }
            try {
                Date date = new Date();
                // The ID has one-second resolution, so two launches within the same second get the
                // same instance ID.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mInstanceID = sdf.format(date);
                param.setInstanceId(mInstanceID);
                Log.i("TrampolineAui", "Before mReVmService.vmLaunch. mInstanceID:" + mInstanceID);
                // The outcome of this call is reported through mReVmCallback.vmStateChanged, not
                // through a return value.
                mReVmService.startVm(param);
            } catch (RemoteException e) {
                Log.e("TrampolineAui", "doVmLaunch error:" + e.getMessage());
            }
        }

        public void vmReady(HwCloudParam hwCloudParam) {
            if (mReVmService != null) {
                try {
                    // After the ready state, this activity receives no more state changes until
                    // the callback is added again, as startLaunchVm does when it reuses an app
                    // session.
                    mReVmService.removeCallback(mReVmCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            onVmReady(hwCloudParam);
        }

        public void vmTerm() {
            if (mReVmService != null) {
                try {
                    // Session flags and rail mode are reset before stopVm. mAccessMode is reset
                    // only if stopVm does not throw.
                    mIsSBCBackToWI = false;
                    setVmInstanceStatus(false);
                    isReVmBound = false;
                    mReVmService.stopVm();
                    mAccessMode = 1000;
                } catch (RemoteException e) {
                    Log.w("TrampolineAui", "Force HDPClient Quit: " + e.getMessage());
                }
            } else {
                Log.e("TrampolineAui", "vmTerm failed! mReVmService is null.");
            }
        }
    }

    public class HwDecodeCheckTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Names the one vendor AVC decoder that is probed. Devices without a codec of this name
         * fail creation, and the result is false.
         */
        private static final String DISPLAY_LIST_KIRIN = "OMX.hisi.video.decoder.avc";

        // To judge whether the hardware decoding is supported on the platform device.
        @Override
        protected Boolean doInBackground(Void... params) {
            // A 16x16 format is enough, because the decoder is only configured and never decodes a
            // frame.
            int width = 16;
            int height = 16;
            int iDecodeMode = 1;
            String decoderName = DISPLAY_LIST_KIRIN;
            MediaCodec decoder;
            try {
                decoder = MediaCodec.createByCodecName(decoderName);
                if (null == decoder) {
                    return false;
                }
            } catch (Exception e) {
                // createByCodecName throws when no codec has this name, which counts as
                // unsupported.
                return false;
            }
            MediaCodecInfo codecInfo = decoder.getCodecInfo();
            if (null != codecInfo) {
                MediaCodecInfo.CodecCapabilities capabilities =
                        codecInfo.getCapabilitiesForType("video/avc");
                // Missing capabilities do not reject the decoder. Only capabilities that
                // explicitly lack adaptive playback cause a false result.
                if ((null != capabilities)
                        && (false == capabilities
                        .isFeatureSupported(MediaCodecInfo.CodecCapabilities
                                .FEATURE_AdaptivePlayback))) {
                    Log.w("TrampolineAui", "MediaCodec doesn't support adaptive playback");
                    decoder.release();
                    return false;
                }
            }
            MediaFormat format = new MediaFormat();
            format.setInteger(MediaFormat.KEY_WIDTH, width);
            format.setInteger(MediaFormat.KEY_HEIGHT, height);
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            // Set kirin decoder's scene mode.
            format.setInteger("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-req",
                    iDecodeMode);
            // Presetting the ready key to -1 means it differs from 1, the value the check below
            // requires.
            format.setInteger("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-rdy", -1);
            // The reader's surface serves as the decoder's output target, which makes configure
            // select surface output; two buffers are requested.
            ImageReader imageReader = ImageReader
                    .newInstance(width, height, ImageFormat.YUV_420_888, 2);
            if (null == imageReader) {
                decoder.release();
                return false;
            }
            Surface testSurface = imageReader.getSurface();
            if (null == testSurface) {
                decoder.release();
                imageReader.close();
                return false;
            }
            decoder.configure(format, testSurface, null, 0);
            MediaFormat outFormat = decoder.getOutputFormat();
            // Stays 0 when the output format is null or lacks the ready key, which gives a false
            // result.
            int iModeRdy = 0;
            if (null != outFormat) {
                if (outFormat
                        .containsKey("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-rdy")) {
                    iModeRdy = outFormat
                            .getInteger(
                                    "vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-rdy");
                }
            }
            // The decoder and the reader are both released before the result is returned.
            decoder.release();
            imageReader.close();

            // Only an exact 1 means supported. For example, a reported 1 gives true, while 0, -1
            // or an absent key gives false.
            if (1 == iModeRdy) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean hwSupported) {
            // Runs on the UI thread, which is the thread that startLaunchVm later reads this flag
            // from.
            mUseHwDecode = hwSupported;
        }
    }

    /**
     * Registered with VmService on connect and on app-session reuse; vmTerm and vmReady rely on
     * this object being the one registered.
     */
    protected VmCallback.VmCallbackStub mReVmCallback = new VmCallback.VmCallbackStub() {
        @Override
        public void vmStateChanged(HwCloudParam hwCloudParam, int vmState, int errorID, int errorBody) {
            // vmStateChanged arrives on a binder thread, so the handling is reposted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("TrampolineAui", " vmState changed: vmState: " + vmState);
                    runStateChangedOnUi(hwCloudParam, vmState, errorID, errorBody);
                }
            });
        }

        @Override
        public void reGetAccessToken() {
        }
    };

    /**
     * Launches a VM session, or reuses the running app session.
     *
     * @param hwCloudParam the cloud login parameters
     * @return true/false
     */
    public boolean startLaunchVm(HwCloudParam hwCloudParam) {
        if (null == mReVmCnn) {
            return false;
        }
        Log.v("TrampolineAui", "mSbcStarted: " + mReVmCnn.getVmInstanceStatus()
                + ", sessionType: " + hwCloudParam.sessionType);

        // SessionType's static state is updated before any branch runs; the app flag is true only
        // for SESSION_SBC_APP.
        SessionType.setSessionTypeApp(hwCloudParam.sessionType == SessionType.SESSION_SBC_APP);
        SessionType.setSessionType(hwCloudParam.sessionType);

        String newSbcId = hwCloudParam.getSessionKey();
        Log.v("TrampolineAui", "mLastSbcID: " + lastSbcId + " Newsbcid: "
                + newSbcId);
        // For app sessions with a previous key, a different key ends the old session. For example,
        // last "A" and new "B" calls vmTerm, and lastSbcId then becomes "B".
        if (SessionType.isSessionTypeApp() && !TextUtils.isEmpty(lastSbcId)) {
            if (!lastSbcId.equals(newSbcId)) {
                Log.v("TrampolineAui", "User changed, release session start");
                mReVmCnn.vmTerm();
                Log.v("TrampolineAui", "User changed, release session end");
            }
        }

        lastSbcId = newSbcId;
        // start sbc session
        boolean bIsStart = mReVmCnn.getVmInstanceStatus();
        if (bIsStart) {
            // A running app session is reused rather than relaunched: the login ticket, URL,
            // access mode and back flag go to VmService as an action_login_sbc intent. The
            // callback is re-added because vmReady removed it, and any failure is only logged
            // before true is returned.
            if (SessionType.isSessionTypeApp()) {
                try {
                    Intent intent = new Intent(this, VmService.class);
                    intent.setAction("action_login_sbc");
                    intent.putExtra("sbc_logininfo_token", hwCloudParam.loginInfoTicket);
                    intent.putExtra("sbc_login_info_url", hwCloudParam.url);
                    intent.putExtra("cloud_login_mode", mAccessMode);
                    intent.putExtra("back_to_sbc", mIsSBCBackToWI);
                    Log.v("TrampolineAui", "startService for sbc");
                    onStartVmService(intent);
                    mReVmService.addCallback(mReVmCallback);
                } catch (Exception e) {
                    Log.e("TrampolineAui", "Failed to Activity VM: " + e.getMessage());
                }
                return true;
            }

            // A running session that is not an app session is stopped, and then a fresh launch
            // follows below.
            Log.v("TrampolineAui", "Sbc is already started, should realse it.");
            mReVmCnn.vmTerm();
            Log.v("TrampolineAui", "releaseSession over");
        }

        SessionType.setVmName(hwCloudParam.vmName);

        String mac = DeviceIdUtils.getMacAddress();

        Log.d("TrampolineAui", "mReVmCnn.vmLaunch");
        // The device and account fields are filled in right before the launch, so they reflect the
        // current app state.
        hwCloudParam.setMac(mac);
        hwCloudParam.setUseHwDecode(mUseHwDecode);
        hwCloudParam.setOpenId(mApp.getCustomerId());
        hwCloudParam.setUserId(mApp.getSessionUserId());
        hwCloudParam.setAccessToken(mApp.getCustomerToken());
        // This call may block for up to 2 s while the bind completes; the actual start happens
        // later on the worker thread.
        mReVmCnn.vmLaunch(hwCloudParam);
        return true;
    }
}
