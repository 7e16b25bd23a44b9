/*
 * Hosts a login web page in a WebView and drives the startup chain that leads to it. On first
 * launch this is a privacy step; otherwise it is a storage and location permission request
 * followed by either HuaweiApiClient sign-in or, for store builds, a direct server version query
 * whose success loads the page. Background steps post a `what` code to the static UiHandler, which
 * calls back into the activity on the main thread. Page bridge callbacks build javascript: URLs
 * from account and device fields, and start payments, QR logins and image uploads. Desktop
 * launches go through a bound VmService whose state callbacks are replayed by runStateChangedOnUi.
 */
package com.huawei.ahdp.wi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.DeviceInfo;
import com.huawei.ahdp.permission.PermissionListener;
import com.huawei.ahdp.preference.PreferenceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.VmActivity;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.session.VmEvents;
import com.huawei.ahdp.session.IVmService;
import com.huawei.ahdp.session.WIServiceCallback;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.GetServerInfoCloudRsp;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.OrderPayInfo;
import com.huawei.ahdp.utils.NetworkUtils;
import com.huawei.ahdp.utils.CompatUtils;
import com.huawei.ahdp.utils.WebEventManager;
import com.huawei.ahdp.utils.CryptoUtils;
import com.huawei.ahdp.utils.ConfigUtils;
import com.huawei.ahdp.utils.UserInfo;
import com.huawei.ahdp.utils.CustomAlertDialog;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;
import com.huawei.ahdp.wi.privacy.PrivacyStatementIntance;
import com.huawei.cloud.R;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.huawei.hms.support.api.hwid.SignOutResult;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback interface the screen depends on, so the web view, the JavaScript
 * bridge, the web event manager and the HMS client all report back to this one instance.
 * WIInterface and WebEventManager hold static listener registrations, which is why they are set
 * again after a desktop session returns.
 */
public class WIActivity extends BaseActivity
        implements WebEventManager.Listener,
        CustomWebView.CustomWebViewListener,
        ISetHuaweiClient,
        WIInterface.WIInterfaceListener,
        HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Name of the shared preferences file that holds the ID_FIRST_LOGIN flag (0 until the
     * first-launch result is accepted) and the ID_GPS_DIALOG flag (1 once the user ticks the
     * checkbox that suppresses the location dialog).
     */
    public static final String SP_TAG = "WIActivityShared";
    public static final int HDP_PNA_DONE = 1;
    /**
     * `what` codes dispatched by UiHandler.handleMessage; together with the unnamed codes 12 to 17
     * handled there, every value must stay distinct or one message would run another's action.
     */
    public static final int SHOW_DILOG = 2;
    public static final int HIDE_DILOG = 3;
    public static final int DIS_ERROR = 4;
    public static final int SHOW_UPDATE_DIA = 5;
    public static final int HMS_SIGN_IN = 6;
    public static final int CHECK_VERSION = 7;
    public static final int START_WEBVIEW_LOGIN = 8;
    public static final int SEND_JS_MESSAGE = 9;
    public static final int GET_PAY_INFO = 30;
    public static final int CLOSE_MOBILE_NET = 33;

    // 华为移动服务CP可以通过此ID，接收支付和登录的结果
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    /**
     * Request codes routed by onActivityResult. The same switch also matches layout resource IDs
     * and IntentIntegrator.REQUEST_CODE, so a new code must not equal any of them.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    // 华为登录页面返回的错误返回码
    private static final int REQUEST_SIGN_IN_UNLOGIN = 1002;
    private static final int REQUEST_SIGN_IN_AUTH = 1003;
    private static final int REQUEST_SIGN_IN_CHECK_PASSWORD = 1005;
    private static final int REQUEST_PICK_IMAGE = 1006;
    private static final int REQUEST_OPEN_CAMERA = 1007;
    private static final int REQUEST_LAW_PERMISSION_CHECK = 1008;
    /**
     * Posted by onCallJsFunc with the javascript: URL in msg.obj; UiHandler hands it to WILoadURl.
     */
    public static final int WI_JS_LOADURL = 32;
    /**
     * Posted by onLoadHWCLOUD with the desktop URL in msg.obj, so the mobile-data warning dialog
     * is built on the main thread.
     */
    public static final int TOAST_MOBILE_NET = 31;
    /**
     * Item indexes in the picture-source dialog; they must follow the order of the items array in
     * showWebviewPicSelectDialog, where index 0 is the file picker and index 1 the camera.
     */
    private static final int PICSELECT_BUTTON_PIC = 0;
    private static final int PICSELECT_BUTTON_CAM = PICSELECT_BUTTON_PIC + 1;
    /**
     * Posted by onDisCertificateWarning; UiHandler shows a long certificate warning toast.
     */
    private static final int CERTIFICATE_TOAST = 34;
    /**
     * Posted by clearHistory so that WebView.clearHistory runs on the main thread.
     */
    public static final int CLEAR_WEBVIEW_HISTORY = 35;
    private static final int gAllowDeviceType = 1;
    /**
     * JSON keys of the login payload passed to the page; the LinkedHashMap that holds them keeps
     * insertion order, so the put order in uploadJSToWI and onCallJsFunc fixes the key order of
     * the generated string.
     */
    private static final String UPLOAD_KEY_MAC = "mac";
    private static final String UPLOAD_KEY_EMUI_VERSION = "emuiVersion";
    private static final String UPLOAD_KEY_OPENID = "openid";
    private static final String UPLOAD_KEY_USERID = "userId";
    private static final String UPLOAD_KEY_ACCESS_TOKEN = "accessToken";
    private static final String UPLOAD_KEY_VERSION = "clientVersion";
    private static final String UPLOAD_KEY_MDODEL = "clientModel";
    private static final String UPLOAD_KEY_APPID = "appId";
    private static final String UPLOAD_KEY_IP = "clientIp";
    private static final String UPLOAD_KEY_PHOTOURL = "photourl";
    private static final String UPLOAD_KEY_NICKNAME = "nickname";
    private static final String UPLOAD_KEY_ACCOUNT_TYPE = "accountType";
    private static final String UPLOAD_KEY_NETSTAT = "netstatus";
    private static final String UPLOAD_KEY_DEVICE_TYPE = "clientType";
    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy;
     * displayResultMessage treats null as "already destroyed", and the permission and pay helpers
     * use it as their Context.
     */
    static Context context;
    /**
     * Static download views; only declared here and never assigned in this class.
     */
    private static TextView mDownloadStatusTextView;
    private static ProgressBar mProgress;
    /**
     * Static update dialog closed by closeDownloadDialog and downloadCancel (message codes 13 and
     * 15); both check for null and isShowing first.
     */
    private static AlertDialog mVersionDialog;
    /**
     * Static so that static helpers such as sendShowProgressDialog and the LibHDP handler hook can
     * post to it. It holds the activity only weakly, and each onCreate replaces it.
     */
    private static UiHandler m_uiHandler;
    /**
     * Static monitor that makes postMessLoginWindows build and send one QR login request at a
     * time.
     */
    private static final Object lock = new Object();
    /**
     * Storage permission pair requested for app directories and file picking;
     * WIActivityPermissionHandler declares exactly this set so the compound handler can match it.
     */
    public static String[] RW_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 支付和订阅请求码
    private final int REQ_CODE_PAY = 4001;
    /**
     * Static progress dialog shown by showProgressDialog and dismissed when the VM state changes
     * to 2 or 10; a second show replaces the reference without dismissing the first dialog.
     */
    private static ProgressDialog m_dialog;
    // Webview
    CustomWebView m_webView = null;
    /**
     * Second web view inside mChatBoxLayout; onLoadChatBox swaps it in for m_webView and the back
     * arrow swaps it out again.
     */
    CustomWebView mChatboxWebview = null;
    /**
     * Function names the page may ask for through onCallJsFunc; each name selects which argument
     * string is built, and any other name is ignored.
     */
    private String setAgentPerfix = "setAgent";
    private String autoLoginPerfix = "autodologin";
    private String cloudLoginPerfix = "cloudlogin";
    String ServerUrl = "https://cloudpc.example";
    private String UserNameInput = null;
    private String fillBackUserName = null;
    private String fillBackUserPwd = null;
    /**
     * Counts answered autodologin calls; once it reaches 1, later autodologin requests are
     * ignored, so the page gets the stored token only once per activity instance.
     */
    private int callWiAutoLoginOnce = 0;
    // 与华为移动服务通信相关
    private boolean mResolvingError = false;
    /**
     * Account fields copied from a successful HUAWEI ID sign-in; they stay null until then, and
     * postMessLoginWindows refuses to send while any of them is null.
     */
    private String mNickName = null;
    private String mOpenID = null;
    private String mAccessToken = null;
    private String mPhoto = null;
    /**
     * Device fields collected once in constructClientInfo and sent with every login payload.
     */
    private String mClientMac = null;
    private String mClientIp = null;
    private String mClientModel = null;
    private String mEMUIVerison = null;
    /**
     * Result of CompatUtils.isAllowed(1); while false, onCreate stops after showing the
     * illegal-device dialog.
     */
    private boolean mAllowAppRun = false;
    /**
     * Values copied from the cloud version response in parserspGetServerInfo; they are only logged
     * before the web login starts.
     */
    private String cloudPCVersion = null;
    private String cloudPCDlPath = null;
    private int cloudPCFlag = 0;
    /**
     * Complete javascript: URL built by uploadJSToWI and loaded later on the main thread by
     * msgJsWebInterface; a second upload before that message is handled overwrites it.
     */
    private String msgLoginInfo = null;
    private RelativeLayout cloudShow = null;
    /**
     * Order id received from the page; it is used for the pay-info request and echoed back in
     * payResultCallBack.
     */
    private String orderID = null;
    /**
     * Trimmed text of the language-specific upgrade description file, filled by readFile; empty
     * when the file is missing.
     */
    private String appDespInfo = null;
    LinearLayout mChatBoxLayout;
    private ImageView mChatBoxBackImageView;
    /**
     * Single timer shared by the page-load timeout (onPageStarted) and the sign-in timeout
     * (signIn). Whoever starts a new one first cancels the old one, and onPause and onPageFinished
     * cancel it, so at most one task is pending.
     */
    Timer mTimer = null;
    /**
     * Milliseconds allowed for HUAWEI ID sign-in; loadCloudPCConfig replaces it with a positive
     * value from the config file.
     */
    private int mSigninHuaweiTimeout = 5000;
    /**
     * Milliseconds a page may take between onPageStarted and onPageFinished before the network
     * settings screen is opened; it can be overridden from the config file.
     */
    int mWebviewTimeout = 15000;
    /**
     * Set by regetToken so that the next successful sign-in sends fresh credentials to the page
     * function named in regetToken instead of starting the version check. The sign-in callback
     * clears it on both success and failure.
     */
    private boolean isRegetToken = false;
    private String regetToken = null;
    private FullScreenUtils mFullScreenUtils;
    boolean isStoreVersion = false;
    /**
     * Set on the main thread by HwDecodeCheckTask and passed to launchVm; it stays false below API
     * 24 or when the probe fails.
     */
    private boolean mUseHwDecode = false;
    /**
     * Set while the first-launch permission request runs. When REQUEST_LAW_PERMISSION_CHECK
     * returns with mUpdatePermissionChecking set, a storage request with UpdatePermissionHandler
     * follows.
     */
    private boolean mLawPermissionChecking = false;
    private boolean mUpdatePermissionChecking = false;
    /**
     * Camera intent kept from WebviewUseCamPermissionHandler so that processCamImageResult can ask
     * UploadImageUtils where the photo was written.
     */
    private Intent mReqCamIntent = null;
    /**
     * Pending file-chooser callbacks from the page, one for each WebView API level; each is
     * cleared right after it is answered, so a callback is never answered twice.
     */
    private ValueCallback<Uri> mUploadMsg = null;
    private ValueCallback<Uri[]> mUploadMsgForAndroid5 = null;
    /**
     * Mobile-data warning dialog; kept in a field so the 30 second TimeCount can close it through
     * closeDialog.
     */
    CustomAlertDialog mobileBuilder = null;
    private GetServerInfoCloudRsp versionInfo = null;
    /**
     * Receives VmService state changes on a binder thread and replays them on the main thread
     * through runStateChangedOnUi. vmReady unregisters it when the session screen starts, and the
     * activity_session result case registers it again.
     */
    private VmEvents.Listener mReVmCallback = new VmEvents.Listener() {
        @Override
        public void onStateChanged(final int state, final int arg1, final int arg2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runStateChangedOnUi(state, arg1, arg2);
                }
            });
        }

        @Override
        public void onXferStateChanged(int arg0, int arg1, int arg2, long revBytes) {

        }
    };
    /**
     * Lets VmService ask the page to log out by running its vmLogout() function on the main
     * thread. It stays registered until cleanUp, so it also works while a session is running.
     */
    private WIServiceCallback.Listener mWICallback = new WIServiceCallback.Listener() {
        @Override
        public void startLogoutWebview() {
            Log.i("WIActivity", "mReVmCnn startLogoutWebview");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_webView != null) {
                        m_webView.loadUrl("javascript:vmLogout()");
                    }
                }
            });
        }
    };
    /**
     * Guards mIsReVmBound and mReVmService across the binder callbacks, the death recipient and
     * the activity-result path.
     */
    private Object mReVmMutex = new Object();
    private boolean mIsReVmBound;
    private IVmService mReVmService;
    /**
     * Handles both the first bind (onCreate calls binderDied directly) and rebinding after
     * VmService dies.
     */
    private ReVmDeathRecipient mReVmDeathMonitor = new ReVmDeathRecipient();
    ReVmServiceConnection mReVmCnn = new ReVmServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Starts the VmService bind through the death handler, so the first bind and every rebind
        // after the service dies use the same code.
        mReVmDeathMonitor.binderDied();
        context = this;
        // Runs before any page loads so that the certificate copy in external files exists when
        // the web view or the native library needs it.
        copyAssets();
        SetFullScreenMode();
        // Inflation errors are caught and printed, which means later findViewById calls may return
        // null.
        try {
            setContentView(R.layout.activity_wi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the persisted settings before anything below reads them, for example the
        // mobile-data warning flag in onLoadHWCLOUD.
        HDPSettings.getInstance().loadSettings(this);
        // Log reconfiguration runs on its own thread so it does not delay the first frame.
        Thread logThreds = new Thread(new Runnable() {
            @Override
            public void run() {
                HDPSettings.getInstance().updateLogBySdf();
            }
        }, "CloudPC-Log");
        logThreds.start();
        // The hardware-decode probe runs only on API 24 and above; on older systems mUseHwDecode
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new HwDecodeCheckTask().execute();
        }
        // Created before the static listener hooks so that early callbacks from LibHDP or the
        // bridge find a handler to post to.
        m_uiHandler = new UiHandler(this);
        WIInterface.setListener(this);
        WebEventManager.setListener(this);
        LibHDP.setHandler(m_uiHandler);
        // initResource must run before showWelcom and the web view steps, which use the views it
        // looks up.
        initResource();
        createDatabase();
        constructClientInfo();
        // On an unsupported device nothing else starts; the dialog from constructClientInfo only
        // lets the user exit.
        if (!mAllowAppRun) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceUtils.getSharedPreferences(this, SP_TAG);
        // A stored 0 means the first-launch path. The activity_law_land result case later writes 1
        // and runs the same welcome, permission and sign-in steps as the else branch.
        if (0 == sharedPreferences.getInt("ID_FIRST_LOGIN", 0)) {
            PrivacyStatementIntance.getInstance().gotoPrivacyStatement(this);
        } else {
            showWelcom();
            checkCompoundPermission(-1);
            // When CompatUtils reports a store build and isAllowed(2) holds, HMS is never
            // initialised and client stays null; the version check runs with whatever is in
            // UserInfo.
            if (CompatUtils.isStoreVersion(this) && CompatUtils.isAllowed(2)) {
                sMsgCheckWIVersion();
            } else {
                HmsInit();// 获取HMS服务
            }
            try {
                // Only logs the native library version; it runs on a separate thread.
                new Thread() {
                    @Override
                    public void run() {
                        Log.i("WIActivity", "libcloudpc version:" + LibHDP.getAppVersionName(WIActivity.this));
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Runs on every create, whether or not the activity was started from a push link.
        handlePushMessage();
        // Paired with unRegisterPushStateReceiver in onDestroy.
        HuaweiPushReceiver.registerPushStateReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_webView != null) {
            m_webView.setListener(this);
        }
    }

    /**
     * Cancels the pending page-load or sign-in timeout so it cannot open the network settings
     * screen while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("WIActivity", "onPause.");
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Copies cacerts/srv_ca.cer from the APK assets to srv_ca.cer in the app-specific external
     * files directory, deleting any earlier copy first. Any IOException is logged and startup
     * continues without the file. Both streams are closed in finally, whatever happened.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open("cacerts/srv_ca.cer");
            Log.v("WIActivity", "copyAssets getExternalFilesDir: " + getExternalFilesDir(null).getAbsolutePath());
            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/srv_ca.cer");
            if (file.exists()) {
                if (!file.delete()) {
                    Log.e("WIActivity", "delete old srv_ca.cer success");
                }
            }
            file = new File(getExternalFilesDir(null), "srv_ca.cer");
            out = new FileOutputStream(file);
            copyFile(in, out);
        } catch (IOException e) {
            Log.v("WIActivity", "copyAssets " + e.toString());
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. A 2500-byte asset is written as 1024 + 1024 +
     * 452 bytes. The streams stay open; the caller closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Keeps the helper in a field so onWindowFocusChanged can apply full screen again.
     */
    private void SetFullScreenMode() {
        mFullScreenUtils = new FullScreenUtils(this);
        mFullScreenUtils.applyFullScreen();
    }

    /**
     * Collects the device fields used in login payloads and headers, then decides whether the app
     * may run at all.
     */
    private void constructClientInfo() {
        UserInfo.networkType = NetworkUtils.getNetworkType(this);
        // 获取MAC地址
        mClientMac = DeviceInfo.getMacAddress();
        // 获取Client IP
        mClientIp = DeviceInfo.getIpAddress(this);
        mClientModel = CompatUtils.getDeviceModel();
        mEMUIVerison = CompatUtils.getEmuiVersion();
        mAllowAppRun = CompatUtils.isAllowed(1);
        if (!mAllowAppRun) {
            illegalDeviceTips();
        }
    }

    /**
     * Applies full-screen mode again whenever the window gets focus back, for example after a
     * dialog or another activity closes.
     */
    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mFullScreenUtils != null) {
            mFullScreenUtils.applyFullScreen();
        }
    }

    /**
     * Opening and closing the adapter once is enough to create the server-list database ahead of
     * later use.
     */
    private void createDatabase() {
        // 创建数据库
        ServerListAdapter serverListAdapter = new ServerListAdapter(this);
        serverListAdapter.open();
        serverListAdapter.close();
    }

    /**
     * Shows a single-button dialog that cannot be dismissed by tapping outside; the cancel button
     * and its spacer are hidden, so the only way out is the exit button, which finishes the
     * activity.
     */
    private void illegalDeviceTips() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_alert_dialog,
                null);
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        title.setText(R.string.prompt);

        TextView content = (TextView) layout.findViewById(R.id.dialog_content);
        content.setText(R.string.legal_device);
        TextView exitButton = (TextView) layout.findViewById(R.id.dialog_sure_button);
        exitButton.setText(R.string.Main_action_exit);
        FrameLayout cancelframeLayout = (FrameLayout) layout.findViewById(R.id.cancel_frame_layout);
        cancelframeLayout.setVisibility(View.GONE);
        View spaceView = (View) layout.findViewById(R.id.space_view);
        spaceView.setVisibility(View.GONE);
        final CustomAlertDialog myDialog = new CustomAlertDialog(this, layout, R.style.CustomAlertDialogStyle);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                finish();
            }
        });
    }

    /**
     * Lets the user choose between the file picker and the camera for a pending page upload.
     * Cancelling the dialog answers the callback with null, because the web view will not open
     * another chooser until the pending one is answered.
     */
    private void showWebviewPicSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new PicSelectOnCancelListener());
        builder.setTitle(getString(R.string.customer_service_dialog_title));
        CharSequence[] items = {getString(R.string.customer_service_dialog_file),
                getString(R.string.customer_service_dialog_cam)};
        builder.setItems(items, new WebviewPicSelectDialogClickListener());
        builder.show();
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showWebviewPicSelectDialog();
    }

    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                   WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMsgForAndroid5 = filePathCallback;
        showWebviewPicSelectDialog();
        return true;
    }

    @Override
    public void callPhoneWithURL(String phoneUrl) {
        DeviceInfo.requestPermission(this, Manifest.permission.CALL_PHONE, null,
                new CallPhonePermissionHandler(phoneUrl));
    }

    /**
     * Creates CloudPC/Hdplog under external storage when the storage is mounted; a failed mkdirs
     * is ignored.
     */
    private void initLogDir() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdpath = Environment.getExternalStorageDirectory()
                    .getPath() + "/CloudPC/Hdplog/";
            File dir = new File(sdpath);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
        }
    }

    /**
     * Called only after storage permission is granted. It prepares the log directory, writes the
     * start-up banner and makes the CloudPC directory.
     */
    private void initAppDir() {
        initLogDir();
        initLogTag();
        String sdpath = Environment.getExternalStorageDirectory() + "/CloudPC/";
        File dir = new File(sdpath);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Reads the sign-in and page-load timeouts from the config file. A missing or empty entry is
     * written back with the current default, for example "5000". A value that is zero, negative or
     * not a number is logged and ignored, so "0" leaves 5000 in place while "8000" sets the
     * sign-in timeout to 8000 ms.
     */
    private void loadCloudPCConfig() {
        String signin_huawei_timeout = ConfigUtils.getValue(ConfigUtils.configFile, "signin_huawei_timeout");
        if (signin_huawei_timeout == null || signin_huawei_timeout.equals("")) {
            // 初始默认值
            ConfigUtils.setValue(ConfigUtils.configFile, "signin_huawei_timeout", Integer.toString(mSigninHuaweiTimeout));
        } else {
            try {
                int timeout = Integer.parseInt(signin_huawei_timeout);
                if (timeout > 0) {
                    mSigninHuaweiTimeout = timeout;
                }
            } catch (Exception e) {
                Log.w("WIActivity", "Exception: " + e.getMessage());
            }
        }
        String webview_timeout = ConfigUtils.getValue(ConfigUtils.configFile, "webview_timeout");
        if (webview_timeout == null || webview_timeout.equals("")) {
            // 初始默认值
            ConfigUtils.setValue(ConfigUtils.configFile, "webview_timeout", "" + Integer.toString(mWebviewTimeout));
        } else {
            try {
                int timeout = Integer.parseInt(webview_timeout);
                if (timeout > 0) {
                    mWebviewTimeout = timeout;
                }
            } catch (Exception e) {
                Log.w("WIActivity", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Requests both storage permissions and reports the result to handler under requestCode.
     */
    private void checkRWPermission(PermissionListener handler, int requestCode) {
        DeviceInfo.requestPermission(this, RW_STORAGE, null, null, handler, requestCode);
    }

    /**
     * Asks for storage and fine location in one request. The compound handler then calls each
     * sub-handler whose full permission set was granted. If storage is granted but location is
     * denied, only WIActivityPermissionHandler.onGranted runs (directories and config), and the
     * location dialog is skipped.
     */
    private void checkCompoundPermission(int requestCode) {
        Log.d("WIActivity", "checkCompoundPermission requestCode " + requestCode);
        ArrayList<PermissionListener> handlers = new ArrayList<>();
        handlers.add(new WIActivityPermissionHandler());
        handlers.add(new LocationPermissionHandler());
        final CompoundPermissionHandler handler = new CompoundPermissionHandler(handlers);
        DeviceInfo.requestPermission(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, null, null, handler, requestCode);
    }

    /**
     * Looks up the main and chat-box views once. The back arrow restores the main web view and
     * hides the chat box without reloading either page.
     */
    private void initResource() {
        m_webView = (CustomWebView) this.findViewById(R.id.web_view);
        cloudShow = (RelativeLayout) findViewById(R.id.cloudShow);
        mChatboxWebview = (CustomWebView) this.findViewById(R.id.chatBox_webView);
        mChatBoxLayout = (LinearLayout) findViewById(R.id.chatBox);
        mChatBoxBackImageView = (ImageView) findViewById(R.id.chatBox_back);
        mChatBoxBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_webView.setVisibility(View.VISIBLE);
                mChatBoxLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the splash layout in place of both web views; onPageFinished swaps it back once the
     * login page has loaded.
     */
    private void showWelcom() {
        if (m_webView != null && cloudShow != null) {
            mChatBoxLayout.setVisibility(View.GONE);
            m_webView.setVisibility(View.GONE);
            cloudShow.setVisibility(View.VISIBLE);
        } else {
            android.util.Log.e("WIActivity", "m_webView or imageView is null");
        }
    }

    /**
     * Releases what onCreate set up: the HMS connection, the push receiver and the VmService
     * binding with its callbacks. The static context is cleared first so late dialogs see that the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        if (client != null) {
            client.disconnect();
        }
        HuaweiPushReceiver.unRegisterPushStateReceiver(this);
        mReVmDeathMonitor.cleanUp();
    }

    private void preInitWebView() {
        // 访问登录页
        InitWebView();
    }

    /**
     * Shows the main web view, hides the chat box and starts the login page load. If no usable
     * server URL exists, both web views are blanked and the activity finishes.
     */
    private void InitWebView() {
        Log.i("WIActivity", "initWebView");
        if (m_webView == null) {
            Log.e("WIActivity", "m_webView is null");
            return;
        }
        m_webView.setVisibility(View.VISIBLE);
        mChatBoxLayout.setVisibility(View.GONE);
        m_webView.setListener(this);
        // 开启webView
        if (!startLoginWebview()) {
            releaseWIActivity(0);
        }
    }

    /**
     * Runs on the main thread from SEND_JS_MESSAGE and loads the URL that uploadJSToWI stored in
     * msgLoginInfo.
     */
    private void msgJsWebInterface() {
        if (m_webView != null) {
            m_webView.loadUrl(msgLoginInfo);
        }
    }

    /**
     * Runs from GET_PAY_INFO with the order id set by getOrderID; on this side the boolean result
     * is only logged.
     */
    private void getPayInfo() {
        if (WIInterface.getPayInfo(ServerUrl, context, orderID)) {
            Log.i("WIActivity", "Get Pay Info Success");
        }
    }

    /**
     * Only -2, the WebView host-lookup error, opens the network settings screen; other load errors
     * are just logged.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        Log.e("WIActivity", "onReceivedError " + failingUrl + ", erroCode=" + errorCode + ", Description: " + description);
        if (errorCode == -2) {
            // Web页面主机解析错误
            startNetworkSetting(6030);
        }
    }

    /**
     * Launches the desktop through the bound service with the identity kept in UserInfo; vmLaunch
     * does nothing while the service is not bound.
     */
    final void doConnectBackground(String url) {
        mReVmCnn.vmLaunch(url, mClientMac, mUseHwDecode, UserInfo.openId, UserInfo.userId, UserInfo.accessToken);
    }

    /**
     * Refreshes the network type before deciding. On a mobile connection with user setting 15
     * equal to 1, the launch waits for the warning dialog, which gets the URL through
     * TOAST_MOBILE_NET. On any other network, or when the user turned the warning off, it launches
     * at once.
     */
    @Override
    public void onLoadHWCLOUD(String url) {
        UserInfo.networkType = NetworkUtils.getNetworkType(this);
        Log.i("WIActivity", "netWork:" + UserInfo.networkType);
        if (null != UserInfo.networkType && UserInfo.networkType.equals("MOBILE")) {
            boolean isMobileToast = (1 == HDPSettings.getInstance().getUserIntSetting(15));
            Log.i("WIActivity", "isMobileToast:"+ isMobileToast);
            if (isMobileToast) {
                Message msg = new Message();
                msg.what = TOAST_MOBILE_NET;
                msg.obj = url;
                if (m_uiHandler != null) {
                    m_uiHandler.sendMessage(msg);
                }
                return;
            }
        }
        doConnectBackground(url);
    }

    /**
     * Switches to the chat-box web view and loads the page there; the main web view keeps its
     * state and returns when the back arrow is pressed.
     */
    @Override
    public void onLoadChatBox(WebView webView, String url) {
        m_webView.setVisibility(View.GONE);
        mChatBoxLayout.setVisibility(View.VISIBLE);
        mChatboxWebview.loadUrl(url);
    }

    /**
     * Asks whether to continue on mobile data. A 30 s countdown posts CLOSE_MOBILE_NET, which
     * closes the dialog without launching or finishing. Continue launches the desktop, and Cancel
     * blanks the web views and finishes.
     */
    private void displayNetworkDialog(final String url) {
        new TimeCount(30000L, 1000L).start();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_alert_with_choice_dialog,
                null);
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        title.setText(R.string.prompt);

        TextView content = (TextView) layout.findViewById(R.id.dialog_content);
        content.setText(R.string.mobile_net_message);
        TextView okButton = (TextView) layout.findViewById(R.id.dialog_sure_button);
        okButton.setText(R.string.alp_cmd_continue);
        TextView cancelButton = (TextView) layout.findViewById(R.id.dialog_cancel_button);
        cancelButton.setText(R.string.alp_cmd_cancel);

        final HDPSettings hdpSettings = HDPSettings.getInstance();
        int toastMobileNet = hdpSettings.getUserIntSetting(15);
        final CheckBox mobileToast = (CheckBox) layout.findViewById(R.id.no_ask_checkbox);
        // The checkbox means "don't ask again", so it is shown ticked when setting 15 is not 1,
        // and ticking it stores 0.
        mobileToast.setChecked(toastMobileNet != 1);
        mobileToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hdpSettings.setUserIntSetting(15, 0);
                }else {
                    hdpSettings.setUserIntSetting(15, 1);
                }
            }
        });

        TextView mobileTips = (TextView) layout.findViewById(R.id.no_ask_textview);
        mobileTips.setText(getString(R.string.no_ask_tips));
        LinearLayout mobile = (LinearLayout) layout.findViewById(R.id.no_ask_wrapper);
        // Tapping the whole row flips the checkbox and writes the setting directly, with the same
        // meaning as the checkbox listener.
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileToast.isChecked()) {
                    mobileToast.setChecked(false);
                    hdpSettings.setUserIntSetting(15, 1);
                }else {
                    mobileToast.setChecked(true);
                    hdpSettings.setUserIntSetting(15, 0);
                }
            }
        });
        mobileBuilder = new CustomAlertDialog(this, layout, R.style.CustomAlertDialogStyle);
        // Cannot be dismissed with back, so the dialog ends only through a button or the timeout.
        mobileBuilder.setCancelable(false);
        mobileBuilder.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileBuilder.cancel();
                doConnectBackground(url);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileBuilder.cancel();
                releaseWIActivity(0);
            }
        });
    }

    /**
     * Used only for its finish callback: after the whole period, for example 30000 ms with 1000 ms
     * ticks, it posts CLOSE_MOBILE_NET; the ticks do nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            Message msg = new Message();
            msg.what = CLOSE_MOBILE_NET;
            if (m_uiHandler != null) {
                m_uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Called 30 s after the dialog was shown; it cancels the dialog only if it is still visible,
     * so an already answered dialog stays untouched.
     */
    private void closeDialog() {
        if (null == mobileBuilder) {
            Log.e("WIActivity", "mobileDialog is null");
            return;
        }
        if (mobileBuilder.isShowing()) { //如果还在显示
            mobileBuilder.cancel();
        }
    }

    /**
     * On Android 6 and above the call is placed only if CALL_PHONE is granted at this moment; on
     * older systems the install-time grant is relied on.
     */
    private void callPhone(String phoneUrl) {
        // 权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(phoneUrl)));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(phoneUrl)));
        }
    }

    /**
     * Starts the page-load watchdog. Any earlier timer is cancelled first; with the default of
     * 15000 ms, a page that has not finished 15 s later opens the network settings screen. The
     * task runs on the Timer thread.
     */
    @Override
    public void onPageStarted() {
        Log.i("WIActivity", "onPageStarted begin.");
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 页面加载超时
                startNetworkSetting(6030);
            }
        };

        mTimer.schedule(task, mWebviewTimeout);
    }

    /**
     * A finished load shows the web view, hides the splash and stops the watchdog, then asks HMS
     * for push state and token; both of these return early when the client is null.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("WIActivity", "onPageFinished begin.");
        // 显示WebView，隐藏欢迎页面
        if (m_webView != null) {
            m_webView.setVisibility(View.VISIBLE);
        }
        if (cloudShow != null)
            cloudShow.setVisibility(View.GONE);
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // 获取push token
        getPushStatus();
        getTokenAsyn();
    }

    /**
     * Page alerts are shown as a long toast instead of a dialog.
     */
    @Override
    public void onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads are handed to the default browser by URL and not saved by the web view.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        startDefaultBrowser(url);
    }

    /**
     * Builds a javascript: call for the named page function. For setAgent with app version V and
     * user U it produces javascript:setAgent('V','android','','U'). autodologin sends U and the
     * stored token once, and cloudlogin sends the escaped login payload. The call is only
     * delivered when it came from the page currently loaded.
     */
    @Override
    public void onCallJsFunc(String funName, String fullUrl) {
        String loginInfo = "";
        if (funName.equals(setAgentPerfix)) {
            String appVersion = LibHDP.getAppVersionName(this);
            loginInfo = "javascript:" + funName + "('" + appVersion + "','android'" + "," + "'" + "'" + "," + "'" + UserNameInput + "'" + ")";
        } else if (funName.equals(autoLoginPerfix)) {
            // 如果已经自动登录过一次，直接退出，不再进行登录
            if (1 == callWiAutoLoginOnce) {
                return;
            }
            // No reply is sent when either the user name or the stored token is missing; the
            // counter is then left unchanged, so a later autodologin call can still succeed.
            String accessToken = LibHDP.getToken(this, UserNameInput);
            if (UserNameInput != null && accessToken != null) {
                loginInfo = "javascript:" + funName + "(" + "'" + UserNameInput + "'," + "'" + accessToken + "'" + ")";
                callWiAutoLoginOnce++;
            } else {
                return;
            }
        } else if (funName.equals(cloudLoginPerfix)) {
            // 拼装JS登录入参
            LinkedHashMap<String, String> kvPair = new LinkedHashMap<>();
            // The network check also probes the server, so the netstatus value reflects
            // reachability as well as link type.
            String netStatus = checkNetStatus();
            kvPair.put(UPLOAD_KEY_OPENID, mOpenID);
            kvPair.put(UPLOAD_KEY_USERID, UserInfo.userId);
            kvPair.put(UPLOAD_KEY_ACCESS_TOKEN, mAccessToken);
            kvPair.put(UPLOAD_KEY_MAC, mClientMac);
            kvPair.put(UPLOAD_KEY_IP, mClientIp);
            kvPair.put(UPLOAD_KEY_VERSION, getAppVersionInfo());
            kvPair.put(UPLOAD_KEY_DEVICE_TYPE, "android");
            kvPair.put(UPLOAD_KEY_MDODEL, mClientModel);
            kvPair.put(UPLOAD_KEY_EMUI_VERSION, mEMUIVerison);
            kvPair.put(UPLOAD_KEY_NICKNAME, mNickName);
            kvPair.put(UPLOAD_KEY_PHOTOURL, mPhoto);
            kvPair.put(UPLOAD_KEY_ACCOUNT_TYPE, UserInfo.accountType);
            kvPair.put(UPLOAD_KEY_NETSTAT, netStatus);

            // The payload sits inside a JS single-quoted string that the page receives as JSON
            // text, for example javascript:cloudlogin('{"openid":"x","mac":"y"}').
            loginInfo = "javascript:" + funName + "('{";
            loginInfo += constructUploadInfo(kvPair);
            loginInfo += "}')";
        } else {
            return;
        }
        // 只处理当前页面的调用
        if (fullUrl.equals(CustomWebView.curURL)) {
            // Calls from pages other than CustomWebView.curURL are dropped, so a slow reply cannot
            // reach a page that has already been navigated away.
            Message msg = new Message();
            msg.what = WI_JS_LOADURL;
            msg.obj = loginInfo;
            if (m_uiHandler != null) {
                m_uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The result argument is not used. Both web views are loaded with about:blank before finish()
     * so their pages stop running scripts.
     */
    private void releaseWIActivity(int result) {
        if (m_webView != null) {
            m_webView.loadUrl("about:blank");
        }
        if (mChatboxWebview != null)
            mChatboxWebview.loadUrl("about:blank");
        finish();
    }

    /**
     * Dispatches every returning activity: QR scan, HMS resolution, the three sign-in resolutions,
     * image picking, the first-launch statement, the network settings screen, the desktop session
     * and payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("WIActivity", "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        // A QR result counts only with content and a non-zero result code. Only https codes whose
        // host matches the login server are sent; anything else shows the domain-mismatch dialog.
        if (IntentIntegrator.REQUEST_CODE == requestCode) {
            //获取解析结果
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null || resultCode == 0) {
                    Log.i("WIActivity", "scanQRCode canceled or timeout.");
                } else {
                    Log.i("WIActivity", "scanQRCode get Content:" + result.getContents());
                    Uri scanUri = Uri.parse(result.getContents().trim());
                    if ("https".equals(scanUri.getScheme()) && "cloudpc.example".equals(scanUri.getHost())) {
                        Log.i("WIActivity", "WI Server address:" + "https://cloudpc.example");
                        postMessLoginWindows(result.getContents().trim());
                    } else {
                        Log.i("WIActivity", "scanQRCode get address is not match with WI address");
                        showMessageDialog(getResources().getString(R.string.qr_tips_domain_mismatch));
                    }
                }
            } else {
                Log.e("WIActivity", "IntentIntegrator result is null");
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else
        switch (requestCode) {
        // Clears the resolving flag so a later onConnectionFailed can offer resolution again.
        // EXTRA_RESULT 0 or 8 reconnects if idle; 13, any other value or a non-OK result opens
        // network settings.
        case REQUEST_HMS_RESOLVE_ERROR:
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                int statusCode = data.getIntExtra(EXTRA_RESULT, 0);
                if (statusCode == 0) {
                    Log.i("WIActivity", "错误成功解决");
                    // 重新连接HuaweiApiClient
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect(this);
                    }
                } else if (statusCode == 13) {
                    // 解决错误的过程被用户取消
                    Log.w("WIActivity", "解决错误过程被用户取消");
                    startNetworkSetting(0);
                } else if (statusCode == 8) {
                    // 发生内部错误，重试可以解决
                    Log.e("WIActivity", "发生内部错误，重试可以解决");
                    // 重新连接HuaweiApiClient
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect(this);
                    }
                } else {
                    Log.e("WIActivity", "未知返回码, result=" + statusCode);
                    startNetworkSetting(0);
                }
            } else {
                // 其它错误码
                Log.e("WIActivity", "调用解决方案发生错误, resultCode=" + resultCode);
                startNetworkSetting(0);
            }
            break;
        // After the user signs in on the HMS screen, sign-in is attempted again from the start.
        case REQUEST_SIGN_IN_UNLOGIN:// 登录
            if (resultCode == RESULT_OK) {
                Log.i("WIActivity", "用户登录 成功");
                signIn();
            } else {
                Log.e("WIActivity", "用户登录失败或者未登录, resultCode=" + resultCode);
                startNetworkSetting(REQUEST_SIGN_IN_UNLOGIN);
            }
            break;
        // The authorisation screen returns the account directly, so the fields are filled here
        // without another signIn call; on success the flow continues with the version check
        // exactly as in SignInResultCallback.
        case REQUEST_SIGN_IN_AUTH:// 授权
            if (resultCode == RESULT_OK) {
                Log.i("WIActivity", "用户已经授权");
                SignInResult signInResult = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                if (signInResult.isSuccess()) {
                    Log.i("WIActivity", "用户授权成功，直接返回帐号信息");
                    // 从HMS上获取帐号信息
                    SignInHuaweiId signInHuaweiId = signInResult.getSignInHuaweiId();
                    String  openId = signInHuaweiId.getOpenId();
                    String uid = signInHuaweiId.getUid();
                    String accessToken = signInHuaweiId.getAccessToken();
                    String displayName = signInHuaweiId.getDisplayName();
                    String photoUrl = signInHuaweiId.getPhotoUrl();

                    mOpenID = openId;
                    mAccessToken = accessToken;
                    mNickName = displayName;
                    mPhoto = photoUrl;
                    UserInfo.openId = mOpenID;
                    UserInfo.accessToken = mAccessToken;
                    UserInfo.userId = uid;
                    Log.i("WIActivity", "openid: ****** nickname:" + mNickName);

                    if (mOpenID != null && mAccessToken != null) {
                        Log.i("WIActivity", "获取HMS注册的信息: HMS signin success! ");
                        // 登录成功
                        sMsgCheckWIVersion();// 判断是否要升级
                    } else {
                        Log.e("WIActivity", "openid or accesstoken is null");
                    }
                } else {
                    Log.i("WIActivity", "授权失败 失败原因:" + signInResult.getStatus().toString());
                    startNetworkSetting(signInResult.getStatus().getStatusCode());
                }
            } else {
                Log.e("WIActivity", "用户未授权, resultCode=" + resultCode);
                startNetworkSetting(6005);
            }
            break;
        // Account protection check passed, so sign-in is retried from the start.
        case REQUEST_SIGN_IN_CHECK_PASSWORD:// 检验用户密码
            if (resultCode == RESULT_OK) {
                signIn();
            } else {
                Log.e("WIActivity", "ActivityResult REQUEST_SIGN_IN_CHECK_PASSWORD result failed, , resultCode=" + resultCode);
                startNetworkSetting(REQUEST_SIGN_IN_CHECK_PASSWORD);
            }
            break;
        case REQUEST_PICK_IMAGE:
            processPickImageResult(resultCode, data);
            break;
        case REQUEST_OPEN_CAMERA:
            processCamImageResult(resultCode, data);
            break;
        // First-launch acceptance: shows the splash, writes ID_FIRST_LOGIN=1 so the next start
        // takes the normal path, requests permissions under REQUEST_LAW_PERMISSION_CHECK and then
        // signs in or checks the version. Declining ends the whole process.
        case R.layout.activity_law_land:
            if (resultCode == RESULT_OK) {
                showWelcom();// 欢迎界面
                WriteSharePreFile("ID_FIRST_LOGIN", 1);//标识首次进入应用
                mLawPermissionChecking = true;
                checkCompoundPermission(REQUEST_LAW_PERMISSION_CHECK);// 申请存储和定位权限
                if (CompatUtils.isStoreVersion(this) && CompatUtils.isAllowed(2)) {
                    sMsgCheckWIVersion();
                } else {
                    HmsInit();// 获取HMS服务
                }
            } else {
                System.exit(0);
            }
            break;
        // A positive result from the network settings screen restarts the chain from the version
        // check or HMS initialisation; any other result closes the activity.
        case R.layout.activity_network_set:
            if (resultCode == RESULT_OK) {
                if (CompatUtils.isStoreVersion(this) && CompatUtils.isAllowed(2)) {
                    sMsgCheckWIVersion();
                } else {
                    HmsInit();// 获取HMS服务
                }
            } else {
                finish();
            }
            break;
        // Returning from the desktop session. The handler is recreated if it was lost, portrait is
        // restored after 35 ms, the static listeners are pointed back at this instance, and the
        // state callback that vmReady removed is registered again.
        case R.layout.activity_session:
            Log.i("WIActivity", "R.layout.activity_session");
            if (m_uiHandler == null) {
                m_uiHandler = new UiHandler(this);
                LibHDP.setHandler(m_uiHandler);
            }
            // 切换为竖屏
            m_uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("WIActivity", "set requestedOrientation for " + WIActivity.this);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }, 35);
            WIInterface.setListener(this);
            WebEventManager.setListener(this);
            synchronized (mReVmMutex) {
                if (mReVmService != null) {
                    try {
                        mReVmService.registerCallback(mReVmCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        // The storage request for the update path waits until the first-launch permission check
        // has returned; the missing break then lets this code also reach the default handling.
        case REQUEST_LAW_PERMISSION_CHECK:
            mLawPermissionChecking = false;
            if (mUpdatePermissionChecking){
                mUpdatePermissionChecking = false;
                checkRWPermission(new UpdatePermissionHandler(), -1);
            }
            // 继续执行默认处理
        default:
            // Every other request code goes to the payment handler, which acts only on
            // REQ_CODE_PAY, and then to the base class.
            Log.i("WIActivity", "onActivityResult default");
            OnPayResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Answers the pending chooser with the captured photo. A failed capture, a missing path or a
     * missing file all answer null so the web view can open a new chooser.
     */
    private void processCamImageResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && (mUploadMsg != null || mUploadMsgForAndroid5 != null)) {
            String imagePath = UploadImageUtils.retrievePath(this, mReqCamIntent, data);
            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                restoreUploadMsg();
                return;
            }
            Uri uri = Uri.fromFile(new File(imagePath));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUploadMsg.onReceiveValue(uri);
                mUploadMsg = null;
            } else { // Android_5.0及以上版本
                mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                mUploadMsgForAndroid5 = null;
            }
        } else {
            restoreUploadMsg();
        }
    }

    /**
     * Answers the pending chooser with the picked items. Three ClipData items give a three-Uri
     * array, but when the intent also has a data string, that single Uri replaces the array. No
     * data at all answers null.
     */
    private void processPickImageResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && (mUploadMsg != null || mUploadMsgForAndroid5 != null)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Uri result = (data == null) ? null : data.getData();
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(result);
                    mUploadMsg = null;
                }
            } else { // Android_5.0及以上版本
                Uri[] results = null;
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                if (mUploadMsgForAndroid5 != null) {
                    mUploadMsgForAndroid5.onReceiveValue(results);
                    mUploadMsgForAndroid5 = null;
                }
            }
        } else {
            restoreUploadMsg();
        }
    }

    /**
     * Answers whichever chooser callback is pending with null and clears it; at most one of the
     * two is answered per call.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    /**
     * Reports a payment outcome to the page. For orderID A1 and cause 0 this loads
     * javascript:payResultCallBack('A1','0',''); on failure cause carries the error message
     * instead.
     */
    private void loadUrl(String cause) {
        String call = "javascript:payResultCallBack('" + orderID + "','" + cause + "','')";
        Log.i("WIActivity", "loadUrl:" + call);
        m_webView.loadUrl(call);
    }

    /**
     * Callers may be on any thread; the load is moved to the main thread and skipped when the web
     * view is missing.
     */
    private void WILoadURl(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != m_webView) {
                    m_webView.loadUrl(msg);
                }
            }

        });
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the next step, for example
     * before permissions are requested on first launch.
     */
    public void WriteSharePreFile(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceUtils.getSharedPreferences(this, SP_TAG);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit(); //提交系统保存
    }

    /**
     * Back leaves the activity only when the main web view is missing or has no history left.
     */
    private boolean canExitDirectly() {
        if (null == m_webView) {
            return true;
        }
        return !m_webView.canGoBack();
    }

    private void webViewGoBackAction() {
        if (null == m_webView) {
            return;
        }
        m_webView.goBack();
    }

    @Override
    public void onBackPressed() {
        if (canExitDirectly()) {
            releaseWIActivity(-1);
        } else {
            webViewGoBackAction();
        }
    }

    /**
     * Keeps the page-supplied user name and an encrypted password. If encryption throws, the error
     * is printed and the previous password value stays.
     */
    @Override
    public void fillbackUserInfo(String userName, String userPwd) {
        fillBackUserName = userName;
        try {
            fillBackUserPwd = encrypt(userPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadLoginInfo(String callBackFuncName) {
        uploadJSToWI(callBackFuncName);
    }

    /**
     * Moves the pay-info request to the main thread through GET_PAY_INFO; the id stays in the
     * field for payResultCallBack.
     */
    @Override
    public void getOrderID(String orderID) {
        this.orderID = orderID;
        Log.i("WIActivity", "orderID:" + this.orderID);
        Message msg = new Message();
        msg.what = GET_PAY_INFO;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Store builds skip this. Otherwise the function name is remembered and sign-in is rerun, so
     * the success callback uploads fresh credentials to that function.
     */
    @Override
    public void regetToken(String reGetTokenFunName) {
        if (CompatUtils.isStoreVersion(this) && CompatUtils.isAllowed(2)) {
            Log.i("WIActivity", "StoreVerison,Do not need RegetToken");
        }else {
            this.isRegetToken = true;
            regetToken = reGetTokenFunName;
            sendMessageForHmsSignIn();
        }
    }

    /**
     * Posted to the handler so that clearHistory runs on the main thread.
     */
    @Override
    public void clearHistory() {
        Message msg = new Message();
        msg.what = CLEAR_WEBVIEW_HISTORY;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Scans QR codes only, with a 20000 ms timeout; the result comes back in onActivityResult
     * under IntentIntegrator.REQUEST_CODE.
     */
    @Override
    public void scanQRCode() {
        Log.i("WIActivity", "Begin Scan QR Code.");
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomCaptureActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);//只扫二维码
        integrator.setTimeout(20000);//设置扫码超时时间
        integrator.initiateScan();
    }


    /**
     * 获取客户端版本号，beta版本追加"_beta"后缀
     *
     * @return 客户端版本号
     */
    private String getAppVersionInfo() {
        // Example: version 3.1 is reported as 3.1_beta when CompatUtils.isAllowed(4) is true.
        String versionName = LibHDP.getAppVersionName(this);
        if (CompatUtils.isAllowed(4)) {
            versionName += "_beta";
        }
        return versionName;
    }

    /**
     * Joins the entries in insertion order into "key":"value" pairs separated by commas, without
     * braces; the caller adds them. A map with openid=x and mac=y becomes "openid":"x","mac":"y".
     * A null map gives an empty string.
     */
    private String constructUploadInfo(LinkedHashMap<String, String> uploadInfo) {
        if (uploadInfo == null) {
            return "";
        }

        String uploadData = "";
        for (Iterator iter = uploadInfo.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            uploadData += "\"";
            uploadData += (String) entry.getKey();
            uploadData += "\":";
            uploadData += "\"";
            uploadData += escapeUploadValue((String) entry.getValue());
            uploadData += "\"";
            if (iter.hasNext()) {
                uploadData += ",";
            }
        }
        return uploadData;
    }

    /**
     * Escapes a value for two layers. JSONObject.quote makes it valid JSON text, the surrounding
     * quotes are removed, and then backslashes are doubled and single quotes escaped because the
     * text is placed inside a single-quoted JS string. a"b becomes a\"b and then a\\\"b, which JS
     * reads back as a\"b and JSON as a"b. A null value becomes the text null.
     */
    private static String escapeUploadValue(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Builds the full login payload, with appId first, for the page function named by
     * callBackFuncName, and leaves delivery to the main thread through SEND_JS_MESSAGE. The second
     * nickname put keeps the key's first position in the LinkedHashMap.
     */
    private void uploadJSToWI(String callBackFuncName) {
        String netStatus = null;
        LinkedHashMap<String, String> kvPair = new LinkedHashMap<>();
        // 检测网络状态
        netStatus = checkNetStatus();
        Log.i("WIActivity", "NETWORK_STATUS:" + UserInfo.networkType + " status:" + netStatus);
        // 拼装JS登录入参
        kvPair.put(UPLOAD_KEY_APPID, getAppID());
        kvPair.put(UPLOAD_KEY_OPENID, mOpenID);
        kvPair.put(UPLOAD_KEY_USERID, UserInfo.userId);
        kvPair.put(UPLOAD_KEY_ACCESS_TOKEN, mAccessToken);
        kvPair.put(UPLOAD_KEY_MAC, mClientMac);
        kvPair.put(UPLOAD_KEY_IP, mClientIp);
        kvPair.put(UPLOAD_KEY_VERSION, getAppVersionInfo());
        kvPair.put(UPLOAD_KEY_DEVICE_TYPE, "android");
        kvPair.put(UPLOAD_KEY_MDODEL, mClientModel);
        kvPair.put(UPLOAD_KEY_EMUI_VERSION, mEMUIVerison);
        kvPair.put(UPLOAD_KEY_NICKNAME, mNickName);
        kvPair.put(UPLOAD_KEY_PHOTOURL, mPhoto);
        kvPair.put(UPLOAD_KEY_NICKNAME, mNickName);
        kvPair.put(UPLOAD_KEY_ACCOUNT_TYPE, UserInfo.accountType);
        kvPair.put(UPLOAD_KEY_NETSTAT, netStatus);

        msgLoginInfo = "javascript:" + callBackFuncName + "('{";
        msgLoginInfo += constructUploadInfo(kvPair);
        msgLoginInfo += "}')";

        Message msg = new Message();
        msg.what = SEND_JS_MESSAGE;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Refreshes UserInfo.networkType and combines it with a server probe. An unknown or DISCONNECT
     * type gives DISCONNECT. Otherwise the result is the type plus -CONNECT or -DISCONNECT, for
     * example WIFI-CONNECT when the server answers and MOBILE-DISCONNECT when it does not.
     */
    private String checkNetStatus() {
        UserInfo.networkType = NetworkUtils.getNetworkType(this);
        String netStatus = null;
        if (null != UserInfo.networkType && !UserInfo.networkType.equals("")) {
            if (UserInfo.networkType.equals("DISCONNECT")) {
                netStatus = "DISCONNECT";
            } else {
                if (NetworkUtils.isServerReachable(ServerUrl, 1, 500)) {
                    netStatus = UserInfo.networkType + "-CONNECT";
                } else {
                    netStatus = UserInfo.networkType + "-DISCONNECT";
                }
            }
        } else {
            netStatus = "DISCONNECT";
        }
        return netStatus;
    }


    //显示menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The first item of menu_main is always hidden on this screen.
        MenuItem resetLogin = menu.getItem(0);
        resetLogin.setVisible(false);
        return true;
    }


    //menu带的项点击事件
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Settings opens UserIntSettings; Exit blanks the web views and finishes, the same as back
        // on the first page.
        switch (item.getItemId()) {
            case R.id.Main_action_settings:
                Intent settingIntent = new Intent(getApplicationContext(), UserIntSettings.class);
                startActivity(settingIntent);
                return true;

            case R.id.Main_action_exit:
                releaseWIActivity(-1);
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private String encrypt(String value) {
        return CryptoUtils.encrypt(value);
    }


    public boolean startLoginWebview() {
        Log.i("WIActivity", "start Login Webview");
        if (null != ServerUrl && 0 < ServerUrl.length()) {
            Log.i("WIActivity", "ServerUrl:" + ServerUrl);
            ServerUrl = ServerUrl.toLowerCase(Locale.ENGLISH);

            if (ServerUrl.startsWith("hdp://")) {
                return false;
            }
            Log.i("WIActivity", "Header ID:" + mOpenID + " Type:" + mClientModel);
            // 准备cp登陆相关参数
            Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
            additionalHttpHeaders.put("X-Customer-Id", mOpenID);
            additionalHttpHeaders.put("X-User-Id", UserInfo.userId);
            additionalHttpHeaders.put("X-Device-Type", mClientModel);
            if (ServerUrl.startsWith("https://") || ServerUrl.startsWith("http://")) {
                m_webView.loadUrl(ServerUrl, additionalHttpHeaders);
            } else {
                // 默认采用https协议
                m_webView.loadUrl("https://" + ServerUrl, additionalHttpHeaders);
            }
        } else {
            Log.e("WIActivity", "Read ServerUrl Error!");
            return false;
        }
        return true;
    }


    /**
     * Indeterminate dialog for certificate verification; it is stored statically so the VM state
     * handler can dismiss it.
     */
    public void showProgressDialog() {
        m_dialog = ProgressDialog.show(this, "", getString(R.string.ssl_cert_ver), true);
    }

    /**
     * Static entry point so that code without an activity reference can show the dialog; it does
     * nothing until a handler exists.
     */
    public static void sendShowProgressDialog() {
        Message msg = new Message();
        msg.what = SHOW_DILOG;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Error dialog whose OK button ends the activity. It returns early once the activity is
     * destroyed or finishing, since a dialog cannot be shown on a dead window.
     */
    public void displayResultMessage(String reason) {
        if (null == context || isDestroyed() || isFinishing()) {
            Log.w("WIActivity", "WIActivity is destroyed or is finishing.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_Dialog));
        builder.setIcon(R.drawable.tips);
        builder.setTitle(R.string.Connect_fail);
        builder.setMessage(reason);
        builder.setPositiveButton(R.string.Commons_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                releaseWIActivity(-1);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the error text. With code 0 only the reason line is shown. With a non-zero code an
     * error-code line is added, plus a message line when DeviceInfo maps the code to a string:
     * reason, blank line, the Login_ErrorCode label and the code, then the message.
     */
    public void displayResultCode(int reason, int nResultCode) {
        Log.i("WIActivity", "displayResultCode begin, nResultCode=" + nResultCode);
        String messageString = getResources().getString(reason) + "\r\n";
        int messageId = DeviceInfo.getErrorMessageId(nResultCode);
        String errorCode = getResources().getString(R.string.Login_ErrorCode);
        if (0 != nResultCode) {
            messageString += "\r\n" + errorCode;
            messageString += nResultCode + "\r\n";
            if (0 != messageId) {
                messageString += getResources().getString(R.string.Login_ErrorMessage);
                messageString += getResources().getString(messageId) + "\r\n";
            }
        }
        displayResultMessage(messageString);
    }

    /**
     * Shows the reason alone, with code 0.
     */
    public void displayResultCode(int reason, boolean bNeedReconnect) {
        displayResultCode(reason, 0);
    }


    /**
     * 初始化HuaweiApiClient，连接结果回调在onConnected、onConnectionSuspended和onConnectionFailed中
     */
    final void HmsInit() {
        Log.i("WIActivity", "HmsInit begin.");
        // Requests the user id in addition to the default sign-in scope, so that UserInfo.userId
        // can be filled; sign-in, pay and push share this one client.
        HuaweiIdSignInOptions signInOptions =
                new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).requestUid().build();
        client = new HuaweiApiClient.Builder(this).addApi
                //连接授权登录服务HUAWEI ID
                        (HuaweiId.SIGN_IN_API, signInOptions).addApi
                //连接支付服务
                        (HuaweiPay.PAY_API).addApi(HuaweiPush.PUSH_API)

                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        //建立连接
        client.connect(this);
        Log.i("WIActivity", "HmsInit end.");
    }


    /**
     * Sign-in is posted through HMS_SIGN_IN so it runs on the main thread.
     */
    @Override
    public void onConnected() {
        //连接到Hwid的服务
        Log.i("WIActivity", "HuaweiApiClient 连接成功");
        // 获取HMS服务，进行登录
        sendMessageForHmsSignIn();
    }

    /**
     * Reconnects after an unexpected disconnect unless the activity is finishing or destroyed.
     */
    @Override
    public void onConnectionSuspended(int arg0) {
        //连接异常的断开
        Log.i("WIActivity", "HuaweiApiClient 连接异常断开");
        if (!isDestroyed() && !isFinishing()) {
            client.connect(this);
        }
    }

    /**
     * Only one resolution flow runs at a time: mResolvingError blocks further attempts until
     * REQUEST_HMS_RESOLVE_ERROR returns. Errors the user can fix get the system resolution dialog;
     * all other errors open network settings with the HMS error code.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingError) {
            Log.e("WIActivity", "ResolvingError");
            return;
        }
        if (result == null) {
            Log.e("WIActivity", "arg0 is null");
            return;
        }
        Log.e("WIActivity", "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());

        // 如果可以通过弹窗解决
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(
                result.getErrorCode())) {
            Log.e("WIActivity", "onConnectionFailed");
            mResolvingError = true;
            final int errorCode = result.getErrorCode();
            // The resolution dialog is started from the main looper, whatever thread delivered the
            // failure.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 显示确认对话框
                    HuaweiApiAvailability.getInstance()
                            .resolveError(WIActivity.this, errorCode,
                                    REQUEST_HMS_RESOLVE_ERROR);
                }
            });
        } else {
            // 显示不可用提示信息
            Log.i("WIActivity", "Not UserResolvableError");
            startNetworkSetting(result.getErrorCode());
        }
    }

    /**
     * 登录HUAWEI ID
     */
    private void signIn() {
        Log.i("WIActivity", "signin begin...");
        // If the client is not connected, it reconnects and returns; onConnected then posts
        // sign-in again.
        if (!client.isConnected()) {
            Log.i("WIActivity", "登录帐号失败，原因：HuaweiApiClient未连接");
            client.connect(this);
            return;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // The timer task only logs when the timeout passes; the success callback cancels it. It
        // replaces any page-load timer still running.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.w("WIActivity", "signin huawei timeout");
            }
        };
        mTimer.schedule(task, mSigninHuaweiTimeout);
        HuaweiId.HuaweiIdApi.signIn(this, client).setResultCallback(new SignInResultCallback());
        Log.i("WIActivity", "signin end...");
    }

    /**
     * 登出HUAWEI ID
     */
    private void signOut() {
        // Signs out through the client, connecting first if needed; the outcome is only logged by
        // SignOutResultCallback.
        Log.w("WIActivity", "signOut");
        if (!client.isConnected()) {
            Log.i("WIActivity", "退出登录失败，原因：HuaweiApiClient为连接");
            client.connect(this);
            return;
        }
        HuaweiId.HuaweiIdApi.signOut(client).setResultCallback(new SignOutResultCallback());
    }


    /**
     * Handles the HMS sign-in result. Success copies the account into the fields and UserInfo,
     * then either answers regetToken or starts the version check. Failure codes 2001, 2002 and
     * 2004 launch the system's resolution intent under their own request codes, 2005 opens network
     * settings, and any other code is only logged.
     */
    class SignInResultCallback implements ResultCallback<SignInResult> {

        @Override
        public void onResult(SignInResult result) {
            Log.i("WIActivity", "SignInResultCallback::onResult begin.");
            if (result.isSuccess()) {
                SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
                Log.i("WIActivity", "登录成功");
                String openId = signInHuaweiId.getOpenId();
                String uid = signInHuaweiId.getUid();

                String accessToken = signInHuaweiId.getAccessToken();
                String displayName = signInHuaweiId.getDisplayName();
                String photoUrl = signInHuaweiId.getPhotoUrl();
                mOpenID = openId;
                mAccessToken = accessToken;
                mNickName = displayName;
                mPhoto = photoUrl;
                UserInfo.openId = mOpenID;
                UserInfo.accessToken = mAccessToken;
                UserInfo.userId = uid;
                Log.i("WIActivity", "openid: **** nickname:" + mNickName +
                        " photourl:**");
                if (mOpenID != null && mAccessToken != null) {
                    Log.i("WIActivity", "HMS signin success!");
                    // regetToken sends the new token to the page instead of running the version
                    // check and loading the page again.
                    if (isRegetToken) {
                        uploadJSToWI(regetToken);
                    } else {
                        // 登录成功
                        sMsgCheckWIVersion();// 判断是否要升级
                    }
                } else {
                    Log.e("WIActivity", "openid or accesstoken is null");
                }
                //华为账号sign in 成功
                if (null != mTimer) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                // Cleared on every completed result, so one regetToken request triggers at most
                // one upload.
                isRegetToken = false;

            } else {
                //未登录/未授权
                isRegetToken = false;
                int errorCode = result.getStatus().getStatusCode();
                Log.e("WIActivity", "Sign in result failed, errorcode=" + errorCode);
                // 启动HUAWEI ID授权界面
                if (errorCode == 2001) {
                    Log.i("WIActivity", "帐号未登录");
                    Intent intent = result.getData();
                    if (null != intent) {
                        startActivityForResult(intent, REQUEST_SIGN_IN_UNLOGIN);
                    } else {
                        Log.e("WIActivity", "SIGN_IN_UNLOGIN Exception intent is null.");
                    }
                } else if (errorCode == 2002) {
                    Log.i("WIActivity", "帐号已登录，需要用户授权");
                    // 弹出华为账号用户授权界面
                    Intent intent = result.getData();
                    if (null != intent) {
                        startActivityForResult(intent,
                                REQUEST_SIGN_IN_AUTH);
                    } else {
                        Log.i("WIActivity", "SIGN_IN_AUTH Exception intent is null");
                    }
                } else if (errorCode == 2004) {
                    Log.i("WIActivity", "Need check huawei user and password!");
                    // 需要保护账号验证
                    Intent intent = result.getData();
                    if (null != intent) {
                        startActivityForResult(intent,
                                REQUEST_SIGN_IN_CHECK_PASSWORD);
                    } else {
                        Log.i("WIActivity", "SIGN_IN_CHECK_PASSWORD Exception intent is null");
                    }
                } else if (errorCode == 2005) {
                    Log.e("WIActivity", "SIGN_IN_NETWORK_ERROR");
                    startNetworkSetting(2005);
                } else {
                    Log.e("WIActivity", "Unhandled other errorCode=" + errorCode);
                }
            }
            Log.i("WIActivity", "SignInResultCallback::onResult end.");
        }
    }

    /**
     * Status code 0 means the sign-out finished; nothing else depends on the result.
     */
    class SignOutResultCallback implements ResultCallback<SignOutResult> {

        @Override
        public void onResult(SignOutResult result) {
            if (result.getStatus().getStatusCode() == 0) {
                //退出HUAWEI ID登录成功
                Log.i("WIActivity", "退出登录成功");
            } else {
                //退出HUAWEI ID登录失败
                Log.i("WIActivity", "退出登录失败");
            }
        }
    }

    /**
     * Requires a connected client, as signIn does; if it is not connected, it reconnects and the
     * payment is not retried automatically.
     */
    private void pay() {
        Log.i("WIActivity", "pay");
        if (!client.isConnected()) {
            Log.i("WIActivity", "支付失败，原因：HuaweiApiClient未连接");
            client.connect(this);
            return;
        }
        HuaweiPay.HuaweiPayApi.pay(client, createPayReq()).setResultCallback(
                new PayResultCallback(REQ_CODE_PAY));
    }

    /**
     * A status of 0 carries a resolution that opens the payment screen; its result returns under
     * requestCode and reaches OnPayResult through onActivityResult's default branch.
     */
    class PayResultCallback implements ResultCallback<PayResult> {

        /**
         * startResolutionForResult的第二个参数
         */
        private int requestCode;

        public PayResultCallback(int code) {
            requestCode = code;
        }

        @Override
        public void onResult(PayResult result) {
            com.huawei.hms.support.api.client.Status status = result.getStatus();

            //检查是否有启动支付界面
            if (status.getStatusCode() == 0) {
                Log.i("WIActivity", "PAY_STATE_SUCCESS");
                try {
                    //检查是否有启动支付界面
                    status.startResolutionForResult(WIActivity.this, requestCode);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("WIActivity", "启动支付失败" + e.getMessage());
                }
            } else {
                Log.e("WIActivity", "支付失败，原因 :" + status.getStatusCode());
            }
        }
    }

    /**
     * Fills the request from the params map that getPaySignInfo has just rebuilt, plus sign, url,
     * merchant name and catalogue read straight from the static fields. A missing amount becomes
     * the text null because of String.valueOf.
     */
    private PayReq createPayReq() {

        Log.i("WIActivity", "createPayReq");
        getPaySignInfo();
        PayReq payReq = new PayReq();

        payReq.productName = (String) params.get("productName");// 商品名称
        payReq.productDesc = (String) params.get("productDesc");// 商品详情
        payReq.merchantId = (String) params.get("merchantId");// 商户 id
        payReq.applicationID = (String) params.get("applicationID");// 应用id
        payReq.amount = String.valueOf(params.get("amount"));// 支付金额
        payReq.requestId = (String) params.get("requestId");// 商户订单号
        payReq.country = (String) params.get("country");// 国家码
        payReq.currency = (String) params.get("currency");// 币种码
        payReq.sdkChannel = (Integer) params.get("sdkChannel");// 渠道号
        payReq.sign = Sign;// 订单签名
        payReq.url = Url;// 支付回调地址
        payReq.merchantName = MerchantName;// 发布商名称
        payReq.serviceCatalog = ServiceCatalog;// 商品分类
        return payReq;
    }

    /**
     * Order details written by onGetPayInfo and read by createPayReq; being static, they keep the
     * last order's values across activity instances.
     */
    private static String ProductName;
    private static String ProductDesc;
    private static String ApplicationID;
    private static String RequestId;
    private static String Amount;
    private static String Currency;
    private static String Country;
    private static String MerchantId;
    private static String ServiceCatalog;
    private static String MerchantName;
    private static int SdkChannel;
    private static String Sign;
    private static String Url;
    /**
     * Reused between payments: cleared and refilled by getPaySignInfo before each request.
     */
    private Map<String, Object> params;

    /**
     * Copies the current order statics into params; sdkChannel is boxed to Integer, which
     * createPayReq casts back.
     */
    private void getPaySignInfo() {
        Log.i("WIActivity", "getPaySignInfo");
        if (null != params) {
            params.clear();
        } else {
            params = new HashMap<>();
        }
        params.put("merchantId", MerchantId);
        params.put("applicationID", ApplicationID);
        params.put("productName", ProductName);
        params.put("productDesc", ProductDesc);
        params.put("requestId", RequestId);
        params.put("amount", Amount);
        params.put("currency", Currency);
        params.put("country", Country);
        params.put("sdkChannel", SdkChannel);
    }

    /**
     * Only REQ_CODE_PAY with RESULT_OK is processed. Return code 0 rebuilds the signed field set,
     * checks it against the returned signature and reports "0" to the page when it matches,
     * otherwise errMsg. Return code 30000 (user cancel) and other codes report errMsg.
     */
    private void OnPayResult(int requestCode, int resultCode, Intent data) {
        Log.i("WIActivity", "OnPayResult begin.");
        if (requestCode == REQ_CODE_PAY) {// 处理支付返回
            Log.i("WIActivity", "REQ_CODE_PAY");
            if (resultCode == RESULT_OK) {// 处理订阅或支付返回
                Log.i("WIActivity", "RESULT_OK");

                PayResultInfo pay = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
                if (pay != null) {
                    Map<String, Object> orderParams = new HashMap<String, Object>();
                    if (pay.getReturnCode() == 0) {

                        orderParams.put("returnCode", pay.getReturnCode());
                        orderParams.put("userName", pay.getUserName());
                        orderParams.put("requestId", pay.getRequestId());
                        orderParams.put("amount", pay.getAmount());
                        orderParams.put("time", pay.getTime());
                        String orderID = pay.getOrderID();
                        if (!TextUtils.isEmpty(orderID)) {
                            orderParams.put("orderID", orderID);
                        }
                        String withholdID = pay.getWithholdID();
                        if (!TextUtils.isEmpty(withholdID)) {
                            orderParams.put("withholdID", withholdID);
                        }

                        String errMsg = pay.getErrMsg();
                        if (!TextUtils.isEmpty(errMsg)) {
                            orderParams.put("errMsg", errMsg);
                        }
                        //签名验证
                        String noSign = Utils.getNoSign(orderParams);
                        boolean mySign = Utils.doCheck(noSign, pay.getSign());
                        if (mySign) {
                            Log.i("WIActivity", "支付/订阅成功");
                        } else {
                            Log.i("WIActivity", "支付/订阅成功，但是签名验证失败");
                        }
                        Log.i("WIActivity", "商户名称: " + pay.getUserName());
                        if (!TextUtils.isEmpty(orderID)) {
                            Log.i("WIActivity", "订单编号: " + orderID);
                        }
                        Log.i("WIActivity", "支付金额: " + pay.getAmount());
                        // 交易时间容错处理
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        String time = pay.getTime();
                        try {
                            if (time != null) {
                                Log.i("WIActivity", "交易时间: " + format.format(new Date(Long.valueOf(time))));
                            }
                        } catch (NumberFormatException e) {
                            Log.i("WIActivity", "交易时间解析出错 time: " + time);
                        }
                        Log.i("WIActivity", "商户订单号: " + pay.getRequestId());

                        if (mySign) {
                            loadUrl("0");
                        } else {
                            loadUrl(errMsg);
                        }

                    } else if (30000 == pay.getReturnCode()) {
                        Log.e("WIActivity", "支付失败：用户取消" + pay.getErrMsg());
                        loadUrl(pay.getErrMsg());
                    } else {
                        Log.e("WIActivity", "支付失败：" + pay.getErrMsg());
                        loadUrl(pay.getErrMsg());
                    }
                } else {
                    Log.e("WIActivity", "payResultInfo is null");
                }
            } else {
                Log.e("WIActivity", "resultCode为0, 用户未登录" +
                        " CP可以处理用户不登录事件" + ", resultCode=" + resultCode);
            }
        }
        Log.i("WIActivity", "OnPayResult end.");
    }

    /**
     * Returns the client created in HmsInit, or null when HMS was never initialised.
     */
    @Override
    public HuaweiApiClient getHuaweiClient() {
        return client;
    }

    /**
     * Stays null on store builds, so getTokenAsyn and getPushStatus check for null before use.
     */
    HuaweiApiClient client;

    /**
     * Posts CHECK_VERSION; the handler then starts the request on a worker thread.
     */
    final void sMsgCheckWIVersion() {
        Message msg = new Message();
        msg.what = CHECK_VERSION;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the version query from a new thread. The language is reduced to zh or en, so a French
     * device sends en. Exceptions open network settings with 2005, and normal completion arrives
     * in onGetWIVersionCloudDone.
     */
    private void checkWIVersion() {
        new Thread() {
            @Override
            public void run() {
                GetWIVersionCloud version = new GetWIVersionCloud(WIActivity.this, WIActivity.this);
                String osVersion = Build.VERSION.RELEASE;
                String deviceModel = CompatUtils.getDeviceModel();
                String devicePartNumber = "0B4";
                String sdkVersion = WebSetting.customeApk;
                String language = Locale.getDefault().getLanguage();
                if (!"zh".equals(language)) {
                    language = "en";
                }
                try {
                    version.GetWIVersion(UserInfo.openId, UserInfo.userId, UserInfo.accessToken,
                            osVersion, deviceModel, devicePartNumber, sdkVersion, language);
                } catch (Exception e) {
                    Log.w("WIActivity", "exception in get cp version:" + e.getMessage());
                    startNetworkSetting(2005);
                }
            }
        }.start();
    }

    /**
     * Opens network settings with the error code and waits for its result under the
     * activity_network_set request code. Nothing happens while the app is in the background, so
     * background timeouts do not raise the screen. It is also called from timer and worker
     * threads.
     */
    final void startNetworkSetting(int errorCode) {
        if (!DeviceInfo.isAppForeground(this)) {
            Log.i("WIActivity", "WIActivity is not on Foreground.");
            return;
        }
        Log.i("WIActivity", "startNetworkSetting begin.");
        Intent NetSettingIntent = new Intent(WIActivity.this, NetworkSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("HMS_ERRORCODE", errorCode);
        NetSettingIntent.putExtras(bundle);
        startActivityForResult(NetSettingIntent, R.layout.activity_network_set);
    }

    /**
     * The older version-query callback has no work on this screen.
     */
    @Override
    public void onGetWIVersionDone(GetServerInfoRsp serverInfo, int result, String info) {

    }

    /**
     * A null response or non-zero result fails. "time out" opens network settings with 6030, "http
     * cancel" is dropped silently, and any other failure uses 2005. A valid response moves on to
     * the web login.
     */
    @Override
    public void onGetWIVersionCloudDone(final GetServerInfoCloudRsp versionInfo, int result, String info) {
        if ((null == versionInfo) || (result != 0)) {
            if ((null != info) && info.equalsIgnoreCase("time out")) {
                Log.w("WIActivity", "time out");
                startNetworkSetting(6030);
                return;
            } else if ((null != info) && info.equalsIgnoreCase("http cancel")) {
                Log.w("WIActivity", "http cancel");
                return;
            }
            Log.i("WIActivity", "GetWIVersion fail res:" + info);
            startNetworkSetting(2005);
        } else {
            parserspGetServerInfo(versionInfo);
        }
    }

    /**
     * Stores the server's order details in the statics read by createPayReq and starts the payment
     * with the current client. A response without pay_info stops here.
     */
    @Override
    public void onGetPayInfo(OrderPayInfo payInfo) {
        Log.i("WIActivity", "onGetPayInfo");
        if (null == payInfo || null == payInfo.getPay_info()) {
            Log.e("WIActivity", "Get Pay Info fail,rsp is null");
            return;
        }
        ProductName = payInfo.getPay_info().getProductName();
        ProductDesc = payInfo.getPay_info().getProductDesc();
        ApplicationID = payInfo.getPay_info().getApplicationID();
        RequestId = payInfo.getPay_info().getRequestId();
        Amount = payInfo.getPay_info().getAmount();
        MerchantId = payInfo.getPay_info().getMerchantId();
        ServiceCatalog = payInfo.getPay_info().getServiceCatalog();
        MerchantName = payInfo.getPay_info().getMerchantName();
        SdkChannel = payInfo.getPay_info().getSdkChannel();
        Url = payInfo.getPay_info().getUrl();
        Currency = payInfo.getPay_info().getCurrency();
        Country = payInfo.getPay_info().getCountry();
        Sign = payInfo.getPay_info().getSign();
        Log.i("WIActivity", "onGetPayInfo productName:" + ProductName + " productDesc:" +
                ProductDesc + " applicationID:" + ApplicationID + " requestId:" + RequestId + " amount:" +
                Amount + " merchantId:" + MerchantId + " serviceCatalog:" + ServiceCatalog + " merchantName:"
                + MerchantName + " url:" + Url + " currency:" + Currency + " country:" + Country);
        if (this instanceof ISetHuaweiClient) {
            Log.i("WIActivity", "Begin Pay");
            client = this.getHuaweiClient();
            pay();
        }
    }


    /**
     * Keeps the response, URL-decodes the download path as UTF-8 and logs version, path and flag.
     * Whatever values arrive, the flow always continues with the web login.
     */
    private void parserspGetServerInfo(final GetServerInfoCloudRsp versionInfo) {
        this.versionInfo = versionInfo;
        cloudPCVersion = versionInfo.getCloudComputerVersion();
        cloudPCDlPath = versionInfo.getCloudComputerDownloadPath();
        if (null != cloudPCDlPath) {
            try {
                cloudPCDlPath = URLDecoder.decode(cloudPCDlPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("WIActivity", "CloudComputerDownloadPath is null");
        }
        cloudPCFlag = versionInfo.getCloudComputerFlag();
        Log.i("WIActivity", "version:" + cloudPCVersion +
                " path:" + cloudPCDlPath + " flag:" + cloudPCFlag);
        Log.i("WIActivity", "Do not need upgrade,startLoginWI");
        startWebLogin();
    }


    /**
     * Posts START_WEBVIEW_LOGIN so the page load happens on the main thread.
     */
    private void startWebLogin() {
        Message msg = new Message();
        msg.what = START_WEBVIEW_LOGIN;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Posts SHOW_UPDATE_DIA to the handler.
     */
    private void showUpdateDialogSyn() {
        Message msg = new Message();
        msg.what = SHOW_UPDATE_DIA;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }


    /**
     * Used by onConnected and regetToken; the sign-in itself runs on the main thread.
     */
    private void sendMessageForHmsSignIn() {
        Message msg = new Message();
        msg.what = HMS_SIGN_IN;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * The what argument is not used; every warning posts the same toast message.
     */
    @Override
    public void onDisCertificateWarning(int what) {
        Log.i("WIActivity", "onDisCertificateWarning");
        Message msg = new Message();
        msg.what = CERTIFICATE_TOAST;
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(msg);
        }
    }

    /**
     * Reads CloudPC.ini for Chinese locales and CloudPC_EN.ini otherwise, joins the lines with
     * CRLF and trims the ends. A missing file or a read error leaves appDespInfo empty.
     */
    private void readFile() {
        appDespInfo = "";
        String fileName;
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            fileName = Environment.getExternalStorageDirectory() + "/CloudPC" + "/CloudPC.ini";
        } else {
            fileName = Environment.getExternalStorageDirectory() + "/CloudPC" + "/CloudPC_EN.ini";
        }
        File targetFile = new File(fileName);
        if (!targetFile.exists()) {
            Log.e("WIActivity", "App upgrade file is not exist.");
            return;
        } else {
            Log.i("WIActivity", "Read app upgrade file.");
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(fileName));
            String line;
            StringBuffer stringBuffer = new StringBuffer();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + "\r\n");
            }
            appDespInfo = stringBuffer.toString();
            if (null != appDespInfo) {
                appDespInfo = appDespInfo.trim();
            }
            Log.i("WIActivity", "appDespInfo:" + appDespInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

    }

    /**
     * Main-thread handling of VmService state codes. 1 with data1 == 1 shows the progress dialog,
     * 2 dismisses it and runs vmLoginCallBack(''), and 3 opens the session screen. 10 and 11
     * terminate the VM and show an error; 11 includes data1 as the code.
     */
    final void runStateChangedOnUi(int uiHandlerMessage, int data1, int data2) {
        switch (uiHandlerMessage) {
            case 1:
                if (data1 == 1) {
                    showProgressDialog();
                }
                break;
            case 11:
                mReVmCnn.vmTerm();
                displayResultCode(R.string.Connect_ConnectVmError, data1);
                break;
            case 2:
                if (m_dialog != null) {
                    m_dialog.dismiss();
                }
                WILoadURl("javascript:vmLoginCallBack('')");
                break;
            case 3:
                mReVmCnn.vmReady();
                break;
            case 10:
                mReVmCnn.vmTerm();

                if (m_dialog != null) {
                    m_dialog.dismiss();
                }
                displayResultCode(R.string.Connect_ErrorCode_6033, false);
                break;
            default:
                break;
        }
    }

    /**
     * Writes a banner with pid, app version, build time, model and OS level at the top of each
     * run's log.
     */
    private void initLogTag() {
        Log.v("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Log.v("", "Start CloudPC TAG: " + android.os.Process.myPid());

        Log.v("", "Version: " + LibHDP.getAppVersionName(this));
        Log.PrintBuildTime();
        Log.v("", "Device Model: " + Build.MODEL);
        Log.v("", "Android OS Version: " + Build.VERSION.RELEASE);
        Log.v("", "Android SDK: " + Build.VERSION.SDK_INT);

        Log.v("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * Reads the HMS app id from manifest meta-data as an int and returns it as text. A missing key
     * reads as 0 and gives "0"; an unknown package gives an empty string.
     */
    private String getAppID() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo =
                    pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int appId = appInfo.metaData.getInt("com.huawei.hms.client.appid");

            String strID = Integer.toString(appId);
            return strID;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("WIActivity", "Get appid from meta data exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * Requests a push token asynchronously; without a connection it reconnects and returns, and
     * the token result is only logged.
     */
    private void getTokenAsyn() {
        if (client == null) {
            return;
        }
        //判断client是否连接了华为serivce
        if (!client.isConnected()) {
            Log.i("WIActivity", "获取token失败，原因：HUAWEIApiClient未连接");
            //连接Hms服务
            client.connect(this);
            return;
        }

        Log.i("WIActivity", "异步接口获取push token");
        //获取token
        HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                Log.i("WIActivity", "GetTokenResult: code=" + result.getStatus().getStatusCode());
            }
        });
    }

    /**
     * getPushState(...).await() blocks, so it runs on its own thread; like getTokenAsyn it
     * reconnects and returns when not connected.
     */
    private void getPushStatus() {
        if (client == null) {
            return;
        }
        if (!client.isConnected()) {
            // 未连接
            Log.i("WIActivity", "获取PUSH连接状态失败，原因：HUAWEIApiClient未连接");
            // 连接Hms服务
            client.connect(this);
            return;
        }

        // 在子线程中获取Push连接状态
        Thread getPushStateThread = new Thread() {
            public void run() {
                HuaweiPush.HuaweiPushApi.getPushState(client).await();
            }
        };
        getPushStateThread.start();
    }

    private void handlePushMessage() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();

        if (null == scheme) {
            return;
        }

        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        Log.i("WIActivity", "scheme=" + scheme);
        Log.i("WIActivity", "intentUri: " + intentUri);

        String intentStr = "#Intent";
        String[] tmp = intentUri.split(intentStr);
        if (0 == tmp.length) {
            return;
        }

        String pushUri = tmp[0];
        tmp = pushUri.split("[?]");
        if (tmp.length < 2) {
            return;
        }

        String pushContent = tmp[1];
        Log.i("WIActivity", "pushContent: " + pushContent);

        tmp = pushContent.split("[&]");
        for (int i = 0; i < tmp.length; ++i) {
            String[] kv = tmp[i].split("=");
            if (kv.length < 2) {
                continue;
            }
            Log.i("WIActivity", "key: " + kv[0] + ", value: " + kv[1]);
        }
    }

    /**
     * Runs from CLEAR_WEBVIEW_HISTORY on the main thread; it only affects the main web view.
     */
    private void clearHistoryWebview() {
        if (m_webView != null) {
            m_webView.clearHistory();
            Log.i("WIActivity", "Clear History of Webview");
        }
    }

    /**
     * Closes the update dialog if it is showing; after destroy or finish it does nothing.
     */
    private void closeDownloadDialog() {
        if (isDestroyed() || isFinishing()) {
            Log.w("WIActivity", "closeDownloadDialog Activity is destroyed or is finishing.");
            return;
        }
        if (null != mVersionDialog && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        }
    }

    /**
     * Finishes the activity only when an update dialog was actually open and is now dismissed.
     */
    private void downloadCancel() {
        if (isDestroyed() || isFinishing()) {
            Log.w("WIActivity", "closeDownloadDialog Activity is destroyed or is finishing.");
            return;
        }
        if (null != mVersionDialog && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
            finish();
        }
    }

    /**
     * Sends the account and device payload to the scanned login URL. It stops when the app is in
     * the background, when the URL is empty, or when any field is still null. The post runs under
     * lock, the response is read back with postMetodResponse, and checkWindowsLoginResponse shows
     * the outcome.
     */
    public void postMessLoginWindows(String url) {
        Log.i("WIActivity", "postMessLoginWindows begin.");
        if(!DeviceInfo.isAppForeground(this)){
            Log.i("WIActivity","WIActivity is not on Foreground.");
            return;
        }
        if (url == null || "" == url) {
            Log.e("WIActivity", "postMessLoginWindows loginUrl is null.");
            return;
        }
        //获取到扫描结果
        Log.i("WIActivity", "loginUrl:" + url);
        String netStatus = checkNetStatus();
        //判断是否获全部
        if (null != mOpenID && null != UserInfo.userId && null != mAccessToken && null != mClientMac
                && null != mClientIp && null != getAppVersionInfo() && null != "android" &&
                null != mClientModel && null != mEMUIVerison && null != mNickName && null != mPhoto &&
                null != UserInfo.accountType && null != netStatus) {
            Log.i("WIActivity", "postMessLoginWindows param success");
        } else {
            Log.i("WIActivity", "postMessLoginWindows param error");
            return;
        }
        synchronized (lock) {
            //将信息整理放入入参
            Log.i("WIActivity", "postMessLoginWindows package param to JSONObject.");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("openid", mOpenID);
                jsonObject.put("userId", UserInfo.userId);
                jsonObject.put("accessToken", mAccessToken);
                jsonObject.put("mac", mClientMac);
                jsonObject.put("clientIp", mClientIp);
                jsonObject.put("clientVersion", getAppVersionInfo());
                jsonObject.put("clientType", "android");
                jsonObject.put("clientModel", mClientModel);
                jsonObject.put("emuiVersion", mEMUIVerison);
                jsonObject.put("nickname", mNickName);
                jsonObject.put("photourl", mPhoto);
                jsonObject.put("accountType", UserInfo.accountType);
                jsonObject.put("netstatus", netStatus);
                HttpMethod.doPostToLoginWindowsMethod(url, jsonObject.toString(), context);
                String res = HttpMethod.postMetodResponse();
                Log.i("WIActivity", "postMessLoginWindows res is:" + res);
                checkWindowsLoginResponse(res);
            } catch (JSONException e) {
                Log.i("WIActivity", "postMessLoginWindows JSONException.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain notice dialog; OK only closes it.
     */
    private void showMessageDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置对话框的图标
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.prompt);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.Tips_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Picks a message by the first marker the response contains, in this order: http cancel, time
     * out, address error, success, CP0002, CP0131, CP0005. A response containing both "success"
     * and "CP0005" shows the success text. Unrecognised text is shown as it is, and an empty
     * response shows nothing.
     */
    private void checkWindowsLoginResponse(String res) {
        if (null == res || 0 == res.length()) {
            Log.i("WIActivity", "res is null");
            return;
        }
        if ((null != res) && res.contains("http cancel")) {
            Log.i("WIActivity", "res:http cancel");
            showMessageDialog(getResources().getString(R.string.qr_tips_login_cancel));
        } else if ((null != res) && res.contains("time out")) {
            Log.i("WIActivity", "res:address error");
            showMessageDialog(getResources().getString(R.string.qr_tips_login_timeout));
        } else if ((null != res) && res.contains("address error")) {
            Log.i("WIActivity", "res:address error");
            showMessageDialog(getResources().getString(R.string.qr_tips_address_error));
        } else if ((null != res) && res.contains("success")) {
            Log.i("WIActivity", "res:login success");
            showMessageDialog(getResources().getString(R.string.qr_tips_login_success));
        } else if ((null != res) && res.contains("CP0002")) {
            Log.i("WIActivity", "res:openId error,maybe lose message");
            showMessageDialog(getResources().getString(R.string.qr_tips_missing_message));
        } else if ((null != res) && res.contains("CP0131")) {
            Log.i("WIActivity", "res:please update QR code");
            showMessageDialog(getResources().getString(R.string.qr_tips_update_qrCode));
        } else if ((null != res) && res.contains("CP0005")) {
            Log.i("WIActivity", "res:system inner error");
            showMessageDialog(getResources().getString(R.string.qr_tips_sysem_error));
        } else {
            Log.i("WIActivity", "res:unknow error:" + res);
            showMessageDialog(res);//原样展示
        }
    }

    /**
     * The remaining listener callbacks have no work on this screen and are left empty.
     */
    @Override
    public void onChangeUserPwd(int result) {}

    @Override
    public void onFavorityAppDone(AppModel model, boolean favority, boolean success, int result, View view) {}

    @Override
    public void onGetAppIconDone(GetAppIconRsp rsp, int result) {}

    @Override
    public void onGetApplistDone(GetVMListRsp rsp, int result) {}

    @Override
    public void onGetSessionInfoDone(SessionInfoRsp rsp, int result) {}

    @Override
    public void onGetVerifyCodeDone(Bitmap bitmap) {}

    @Override
    public void onGetVerifyVCodeDone(VerifyCodeRsp rsp) {}

    @Override
    public void onGetVmlistDone(GetVMListRsp rsp, int result) {}

    @Override
    public void onLoginDone(LoginRSP rsp, int result) {}

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {}


    /**
     * Runs every posted `what` code on the main thread against the activity held weakly, so a
     * pending message does not keep a finished activity in memory.
     */
    static class UiHandler extends Handler {
        WeakReference<WIActivity> mSessionActivity;

        UiHandler(WIActivity activity) {
            mSessionActivity = new WeakReference<WIActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WIActivity activity = mSessionActivity.get();
            switch (msg.what) {
                case DIS_ERROR:
                    activity.displayResultCode(msg.arg1, false);
                    break;
                case SHOW_DILOG:
                    activity.showProgressDialog();
                    break;
                case HIDE_DILOG:
                    break;
                case HMS_SIGN_IN:
                    activity.signIn();
                    break;
                case CHECK_VERSION:
                    activity.checkWIVersion();
                    break;
                case START_WEBVIEW_LOGIN:
                    activity.preInitWebView();
                    break;
                case SEND_JS_MESSAGE:
                    activity.msgJsWebInterface();
                    break;
                case GET_PAY_INFO:
                    activity.getPayInfo();
                    break;
                case WI_JS_LOADURL:
                    activity.WILoadURl((String) msg.obj);
                    break;
                case TOAST_MOBILE_NET:
                    activity.displayNetworkDialog((String)msg.obj);
                    break;
                case CLOSE_MOBILE_NET:
                    activity.closeDialog();
                    break;
                case CERTIFICATE_TOAST:
                    Toast.makeText(activity.getApplicationContext(), R.string.loginwi_certificate_warning2,
                            Toast.LENGTH_LONG).show();
                    break;
                case CLEAR_WEBVIEW_HISTORY:
                    activity.clearHistoryWebview();
                    break;

                // Codes 12 to 17 have no named constants in this class; they show storage and
                // download toasts, close or cancel the download dialog, and prepare the update
                // dialog.
                case 12:
                    Toast.makeText(activity, activity.getString(R.string.phone_storindication), Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    activity.closeDownloadDialog();
                    break;
                case 14:
                    Toast.makeText(activity, activity.getString(R.string.download_notfinish), Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    activity.downloadCancel();
                    break;
                // Reads the upgrade description and, with no break, goes on into case 17, which
                // posts the update dialog message.
                case 16:
                    activity.readFile();
                case 17:
                    activity.showUpdateDialogSyn();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the URL until permission is granted and then dials it only if it starts with tel:; a
     * denial shows a toast.
     */
    class CallPhonePermissionHandler extends PermissionListener {
        private String mPhoneNum;

        public CallPhonePermissionHandler(String phoneNum) {
            super();
            mPhoneNum = phoneNum;
        }

        @Override
        public void onGranted() {
            if (mPhoneNum.startsWith("tel:")) {
                callPhone(mPhoneNum);
            }
        }

        @Override
        public void onDenied(Context context, ArrayList<String> permissions) {
            Log.i("WIActivity", "user do not allow call phone");
            Toast.makeText(WIActivity.this, getString(R.string.phone_permission_lack_warning), Toast.LENGTH_LONG).show();
        }

        public void setPhoneNumber(String phoneNum) {
            mPhoneNum = phoneNum;
        }
    }

    /**
     * Declares exactly RW_STORAGE, so the compound handler calls it only when both storage
     * permissions are granted; it then prepares directories and loads the timeout config.
     */
    class WIActivityPermissionHandler extends PermissionListener {
        public WIActivityPermissionHandler() {
            super(RW_STORAGE);
        }

        @Override
        public void onGranted() {
            initAppDir();
            loadCloudPCConfig();
        }

        @Override
        public void onDenied(Context context, ArrayList<String> permissions) {
            Toast.makeText(WIActivity.this, getString(R.string.permission_lack_warning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing happens on grant. On denial a toast is shown and the flow continues straight to the
     * web login.
     */
    class UpdatePermissionHandler extends PermissionListener {
        @Override
        public void onGranted() {}

        @Override
        public void onDenied(Context context, ArrayList<String> permissions) {
            Log.i("WIActivity", "no permission direct startWebLogin");
            String tips = getString(R.string.updatefile_permission_lack_warning);
            Toast.makeText(WIActivity.this, tips, Toast.LENGTH_LONG).show();
            startWebLogin();
        }
    }

    /**
     * Storage permission precedes the file picker, and camera plus write permission precede the
     * camera; other indexes are ignored.
     */
    class WebviewPicSelectDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == PICSELECT_BUTTON_PIC) {
                DeviceInfo.requestPermission(context, RW_STORAGE, null, null, new WebviewPicSelectPermissionHandler());
            } else if (which == PICSELECT_BUTTON_CAM) {
                String[] permissions = {Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE};
                DeviceInfo.requestPermission(context, permissions, null, null, new WebviewUseCamPermissionHandler());
            }
        }
    }

    /**
     * Answers the page with null when the source dialog is dismissed without a choice.
     */
    class PicSelectOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }
    }

    /**
     * After permission is granted, opens the picker; the result returns under REQUEST_PICK_IMAGE.
     */
    class WebviewPicSelectPermissionHandler extends PermissionListener {
        @Override
        public void onGranted() {
            Intent pickImageIntent = UploadImageUtils.choosePicture();
            startActivityForResult(pickImageIntent, REQUEST_PICK_IMAGE);
        }

        @Override
        public void onDenied(Context context, ArrayList<String> permissions) {
            Toast.makeText(WIActivity.this, getString(R.string.photo_permission_lack_warning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the capture intent for later path lookup; when UploadImageUtils returns no intent, the
     * camera is not started.
     */
    class WebviewUseCamPermissionHandler extends PermissionListener {
        @Override
        public void onGranted() {
            mReqCamIntent = UploadImageUtils.takeBigPicture();
            if (null != mReqCamIntent) {
                startActivityForResult(mReqCamIntent, REQUEST_OPEN_CAMERA);
            }
        }

        @Override
        public void onDenied(Context context, ArrayList<String> permissions) {
            Toast.makeText(WIActivity.this, getString(R.string.cam_permission_lack_warning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Probes on a background thread whether a specific vendor AVC decoder supports the cloud-PC
     * decode scene. It fails if the codec cannot be created or lacks adaptive playback. Otherwise
     * it configures a 16x16 stream onto an ImageReader surface, so no view is needed, and reads
     * the ready key back from the output format.
     */
    class HwDecodeCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean useHwDecode = false;
            MediaCodec codec = null;
            MediaFormat format = null;
            try {
                codec = MediaCodec.createByCodecName("OMX.hisi.video.decoder.avc");
            } catch (Exception exception) {
                return false;
            }

            if (codec == null) {
                return false;
            }

            MediaCodecInfo getCodecInfo = codec.getCodecInfo();
            if (getCodecInfo != null) {
                MediaCodecInfo.CodecCapabilities capab = getCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                if (capab != null && !capab.isFeatureSupported(
                        MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback)) {
                    Log.w("WIActivity","MediaCodec doesn't support adaptive playback");
                    codec.release();
                    return false;
                }
            }

            format = new MediaFormat();
            format.setInteger(MediaFormat.KEY_WIDTH, 16);
            format.setInteger(MediaFormat.KEY_HEIGHT, 16);
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            // The request key is set to 1 and the ready key is seeded with all bits set; only an
            // output ready value of exactly 1 enables hardware decoding.
            format.setInteger("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-req", 1);
            format.setInteger("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-rdy", 0xFFFFFFFF);

            ImageReader imageReader = ImageReader.newInstance(16, 16, 0x23, 2);
            if (imageReader == null) {
                codec.release();
                return false;
            }

            Surface surface = imageReader.getSurface();
            if (surface == null) {
                codec.release();
                imageReader.close();
                return false;
            }

            codec.configure(format, surface, null, 0);
            format = codec.getOutputFormat();
            int scene_rdy = 0;
            if (format != null
                    && format.containsKey("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-rdy")) {
                scene_rdy = format.getInteger("vendor.hisi-ext-video-dec-avc.video-scene-for-cloud-pc-rdy");
            }

            // The codec and reader are released on every path that created them.
            codec.release();
            imageReader.close();
            if (scene_rdy == 1) {
                useHwDecode = true;
            }
            return useHwDecode;
        }

        /**
         * Runs on the main thread, so mUseHwDecode is written there.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            mUseHwDecode = result;
        }
    }

    /**
     * Offers the location settings screen only when neither the network nor the GPS provider is
     * enabled and the user has not ticked the "don't show again" checkbox. The checkbox writes
     * ID_GPS_DIALOG immediately, 1 when ticked and 0 when unticked.
     */
    public class LocationPermissionHandler extends PermissionListener {
        LocationPermissionHandler() {
            super(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }

        @Override
        public void onGranted() {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            List<String> providers = manager.getProviders(true);
            SharedPreferences preferences = PreferenceUtils.getSharedPreferences(WIActivity.this, SP_TAG);
            int dialogShown = preferences.getInt("ID_GPS_DIALOG", 0);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)
                    || providers.contains(LocationManager.GPS_PROVIDER)
                    || dialogShown != 0) {
                return;
            }
            final View view = getLayoutInflater().inflate(R.layout.dialog_location, null);
            final AlertDialog dialog = new AlertDialog.Builder(WIActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setView(view).setCancelable(true)
                    .setTitle(R.string.location_request_title)
                    .setNegativeButton(R.string.Commons_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.Main_action_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WIActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .create();
            CheckBox cb = (CheckBox) view.findViewById(R.id.dialog_checkbox_location);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    WIActivity.this.WriteSharePreFile("ID_GPS_DIALOG", isChecked?1:0);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Passes a grant on to the sub-handlers whose whole permission list is inside the granted set;
     * the no-argument onGranted forwards the handler's own permission list. A null or empty list
     * does nothing.
     */
    class CompoundPermissionHandler extends PermissionListener {

        @Override
        public void onGranted() {
            onGranted(mPermissions);
        }

        public CompoundPermissionHandler(ArrayList<PermissionListener> listeners) {
            super(listeners);
        }

        @Override
        public void onGranted(ArrayList<String> permissions) {
            if (mSubHandlers == null || permissions == null || permissions.isEmpty()) {
                return;
            }
            Log.d("WIActivity", "CompoundPermissionHandler granted " + Arrays.toString(permissions.toArray()));
            for (PermissionListener listener : mSubHandlers) {
                ArrayList<String> sub = listener.getPermissions();
                if (sub != null && !sub.isEmpty() && permissions.containsAll(sub)) {
                    listener.onGranted();
                }
            }
        }
    }

    /**
     * On service death the bound flag is cleared and a new bind starts under the mutex. cleanUp
     * does the reverse: it unlinks the death watch, unregisters both callbacks and unbinds, and
     * does nothing when not bound.
     */
    class ReVmDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            synchronized (mReVmMutex) {
                mIsReVmBound = false;
                Intent intentRe = new Intent(WIActivity.this, VmService.class);
                intentRe.setAction(IVmService.class.getName());
                bindService(intentRe, mReVmCnn, Context.BIND_AUTO_CREATE);
            }
        }

        public void cleanUp() {
            synchronized (mReVmMutex) {
                if (mIsReVmBound) {
                    mReVmService.asBinder().unlinkToDeath(mReVmDeathMonitor, 0);
                    try {
                        mReVmService.unregisterCallback(mReVmCallback);
                        mReVmService.unregisterCallback(mWICallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    unbindService(mReVmCnn);
                    mIsReVmBound = false;
                }
            }
        }
    }

    /**
     * On connect it watches for service death, keeps the interface and registers both callbacks
     * under the mutex. Disconnect needs no handling here because rebinding happens in binderDied.
     */
    class ReVmServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mReVmMutex) {
                mIsReVmBound = true;
                try {
                    service.linkToDeath(mReVmDeathMonitor, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mReVmService = IVmService.Stub.asInterface(service);
                try {
                    mReVmService.registerCallback(mReVmCallback);
                    mReVmService.registerCallback(mWICallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        /**
         * Does nothing until the service is bound; remote errors are only printed.
         */
        public void vmLaunch(final String url, final String m, final boolean useHwDecode,
                             final String openId, final String userId, final String accesstoken) {
            if (mReVmService != null) {
                try {
                    mReVmService.launchVm(url, m, useHwDecode, openId, userId, accesstoken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stops state updates to this activity before opening the session screen; the
         * activity_session result case registers the callback again on return.
         */
        public void vmReady() {
            if (mReVmService != null) {
                try {
                    mReVmService.unregisterCallback(mReVmCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(WIActivity.this, VmActivity.class);
            startActivityForResult(intent, R.layout.activity_session);
        }

        /**
         * Asks the service to end the VM; a remote failure is logged and otherwise ignored.
         */
        public void vmTerm() {
            if (mReVmService != null) {
                try {
                    mReVmService.terminate();
                } catch (RemoteException e) {
                    Log.w("WIActivity", "Force HDPClient Quit: " + e.getMessage());
                }
            }
        }
    }
}
