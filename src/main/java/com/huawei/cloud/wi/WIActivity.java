/*
 * Hosts the cloud-desktop web portal and ties it to account sign-in, agreement signing, update
 * checks, runtime permissions and remote desktop sessions. onCreate collects device and network
 * details, then either shows the first-use agreement screen or starts sign-in. onSignInSuccess
 * loads the portal through postInitWebView and moves on to agreement and update checks, which lead
 * to one combined permission request. The page calls in through CustomWebView callbacks and is
 * answered with javascript: calls that JsEvaluateTask runs on the UI thread. Background threads
 * reach the UI through the static MainHandler, and session outcomes return through
 * onActivityResult, onVmReady and runStateChangedOnUi.
 */
package com.huawei.cloud.wi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.PermissionHandler;
import com.huawei.ahdp.permission.PermissionRequester;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.ahdp.wi.TrampolineActivity;
import com.huawei.ahdp.wi.cs.AppModel;
import com.huawei.ahdp.wi.cs.WIInterface;
import com.huawei.cloud.CpcApplication;
import com.huawei.cloud.R;
import com.huawei.cloud.http.model.BaseResponse;
import com.huawei.cloud.http.model.ConsumerSignRequest;
import com.huawei.cloud.http.model.SignatureInfo;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.cloud.settings.NetworkSetActivity;
import com.huawei.cloud.utils.CacheKey;
import com.huawei.cloud.utils.CloudHttpApi;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.utils.HuaweiAccountPayManager;
import com.huawei.cloud.utils.MessageNotifier;
import com.huawei.cloud.utils.ModelHelper;
import com.huawei.cloud.utils.StatusHolder;
import com.huawei.cloud.view.LoadingIndicatorView;
import com.huawei.cloud.wi.privacy.EMUIStyleLawActivity;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WIActivity extends TrampolineActivity implements CustomWebView.ActivityCallback,
        HuaweiAccountPayManager.PayCallbackListener,
        HuaweiPushReceiver.TokenListener {
    /**
     * Static, so it serializes building the QR login JSON across every instance of this activity,
     * not only within one.
     */
    private static final Object jsonLock = new Object();

    /**
     * Static and shared between instances: runStateChangedOnUi creates it when a VM is being
     * retrieved and dismisses it on the ready, timeout and error states.
     */
    private static ProgressDialog progressDialog;


    private static final String TAG = "WIActivity";
    public static final Uri shortcutUri = Uri.parse("hwshortcut://com.huawei.cloud");
    /**
     * Read when the REQ_AGREE_SIGNATURE screen returns RESULT_OK. AGREEMENT_SIGN signs both
     * agreements, TERM_SIGN only the terms, PRIVACY_SIGN only the privacy statement, and
     * BOTH_NOT_NEED or null signs neither.
     */
    public static UpdateSignType signType;

    // permission request
    private static final int COMPOUND_DEFAULT_REQUEST = -1;

    /**
     * Request codes for the image chooser: gallery results come back as SELECT_PICTURE and camera
     * results as CAMERA_PICTURE, and both answer the page's waiting file chooser callback.
     */
    public final static int SELECT_PICTURE = 1203;
    public final static int CAMERA_PICTURE = 1204;

    // activity request codes
    private static final int REQ_SESSION_RESULT = 1000;
    /**
     * Result of the first-use agreement screen: RESULT_OK stores the first-login flag and starts
     * sign-in, and any other result ends the process.
     */
    private static final int REQ_FIRST_LOGIN_AGREE = 1201;
    /**
     * Result of NetworkSetActivity: RESULT_OK rereads the server URL and signs in again, and any
     * other result finishes the activity.
     */
    private static final int REQ_NETWORK_SETTING = 1202;
    static final int REQ_AGREE_SIGNATURE = 1206;

    // access mode when started from an app desktop shortcut
    static final int ACCESS_MODE_APP = 1002;

    // permissions group
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static, but it holds the activity only through a weak reference. onCreate replaces it, and
     * the REQ_SESSION_RESULT branch recreates it when it is null. Senders check it for null before
     * posting.
     */
    private static MainHandler mainHandler;
    /**
     * Shown while secondWebView loads. initWebView and showWebView hide it.
     */
    LinearLayout loadingContainer;
    private LoadingIndicatorView loadingView;
    /**
     * Main portal view. initWebView loads the server URL into it, and JsEvaluateTask runs page
     * scripts in it.
     */
    CustomWebView webView = null;
    /**
     * Loaded by showSecondWebView while the main view is hidden; exitToHome blanks it.
     */
    CustomWebView secondWebView = null;
    /**
     * handleJsCall answers only a page call with this function name, passing it the sign-in
     * parameters.
     */
    private String signSuccessPageName = "cloudlogin";
    /**
     * The same value is restored here after the network-settings screen returns RESULT_OK.
     * It is the server_url of the config file, else the fixed placeholder.
     */
    String serverUrl = ConfigFileUtils.getServerUrl();
    /**
     * Taken from DeviceIdUtils.getDeviceId in onCreate and sent as mac to the page and in the QR
     * login post.
     */
    private String macAddress = null;
    /**
     * IPv4 text found in onCreate, or null when neither Wi-Fi nor any interface gives one. A null
     * value blocks the QR login post.
     */
    private String clientIp = null;
    private String deviceManufacturer = null;
    private String clientModel = null;
    /**
     * Read through reflection in onCreate. It is null when the property lookup fails, which also
     * blocks the QR login post.
     */
    private String emuiVersion = null;
    private RelativeLayout splashView = null;
    CpcApplication app;
    HuaweiAccountPayManager hmsSignManager = null;
    /**
     * Runs PageLoadTimeoutTask webviewTimeoutMs after initWebView starts a load. The home page
     * finishing, onPause or a newer load cancels it.
     */
    Timer timeoutTimer = null;
    /**
     * Defaults to 5000 ms. loadTimeoutConfig replaces it with a positive config value, and
     * startSignIn copies it into hmsSignManager each time it runs.
     */
    private int signinTimeoutMs = 5000;
    /**
     * Delay in milliseconds before PageLoadTimeoutTask runs, unless the home page finishes loading
     * first.
     */
    int webviewTimeoutMs = 15000;
    private String networkType;
    /**
     * Set by onRegetTokenRequested. onSignInSuccess later passes it to callJsWithStatus, which
     * uses it as the name of the JavaScript function to call.
     */
    private String retrySignToken = null;
    ImageButton backButton = null;
    private MessageNotifier toastHelper = null;
    /**
     * Empty until uploadDeviceToken stores a push token; sendDeviceToken passes it to the page.
     */
    private String deviceToken = "";

    /**
     * Set when the user taps update in an automatic update dialog. onResume then runs the deferred
     * permission request once and clears the flag.
     */
    public boolean pendingUpdateClick = false;
    /**
     * Kept so retrievePath can read the requested file output when the camera result carries no
     * usable data Uri.
     */
    private Intent pendingCameraIntent = null;
    /**
     * Set on the first checkCompoundPermission call and not cleared anywhere in this class, so the
     * combined permission request runs at most once per activity instance.
     */
    private boolean permissionRequesting = false;
    /**
     * Session key of the previous launchVm. When an app session arrives with a different key, the
     * old VM is ended first.
     */
    private String lastSbcId = "";

    /**
     * Mobile-data warning created by MainHandler message 31 and cancelled by message 32 when
     * MobileToastTimer ends.
     */
    CustomAlertDialog mobileDialog = null;
    /**
     * uploadCallback takes a single Uri and uploadCallbacks takes an array. Whichever is set
     * receives the picked or captured image, or null on cancel, and is cleared after one answer.
     */
    private ValueCallback<Uri> uploadCallback = null;
    private ValueCallback<Uri[]> uploadCallbacks = null;
    /**
     * Filled from the shortcut intent extras in onCreate; getAppInfoJson reads its ids.
     */
    private AppModel appModel = new AppModel();
    /**
     * HMS_MAC for store builds and HMS otherwise. It is sent to the page and in the QR login post.
     */
    private String accountType;
    /**
     * Stops onSignInSuccess from running twice for one sign-in. startSignIn and a token refresh
     * (onRegetTokenRequested) reset it.
     */
    boolean signFinished = false;
    /**
     * Once markSessionErrorShown sets it, VM timeout and error states are reported to the page
     * through notifyJsConnectError instead of a modal dialog.
     */
    private boolean sessionErrorShown = false;

    public enum UpdateSignType {
        TERM_SIGN, PRIVACY_SIGN, AGREEMENT_SIGN, BOTH_NOT_NEED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can't be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate begin.");

        // If the layout can't be inflated, the activity finishes before anything is registered.
        // This is why onDestroy tolerates a receiver that was never registered.
        try {
            setContentView(R.layout.activity_network_set);
        } catch (Exception e) {
            Log.i(TAG, "setContentView activity_network_set exception: " + e.getMessage());
            finish();
            return;
        }
        // A launch that only brought an existing task to the front finishes this new instance
        // instead of starting a second sign-in.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        mReVmDeathMonitor.binderDied();

        this.app = ((CpcApplication) this.getApplication());
        accountType = ModelHelper.isStoreVersion(this) ? "HMS_MAC" : "HMS";
        toastHelper = new MessageNotifier(this);
        Log.i(TAG, "Get access mode begin...");

        // Only the exact shortcut URI switches to app mode. The app name and ids then come from
        // the shortcut's extras, and initWebView later loads the cloudApp page.
        Intent intent = this.getIntent();
        String scheme = intent.getScheme();
        if (scheme != null) {
            String intentUri = intent.getDataString();
            Log.i(TAG, "AccessMode scheme=" + scheme);
            Log.i(TAG, "AccessMode intentUri: " + intentUri);

            if (shortcutUri.toString().equals(intentUri)) {
                Log.i(TAG, "AccessMode: APP desktop shortcut");
                this.mAccessMode = ACCESS_MODE_APP;
                String appName = intent.getStringExtra("com.huawei.ahdp.appname");
                String appID = intent.getStringExtra("com.huawei.ahdp.appid");
                String productID = intent.getStringExtra("com.huawei.ahdp.productid");
                appModel.setName(appName);
                appModel.setAppId(appID);
                appModel.setProductID(productID);
            }
        }

        // Copies the bundled server CA certificate into the app's external files directory,
        // deleting any earlier copy first. An IOException is logged and startup continues without
        // the copy.
        InputStream aready = null;
        OutputStream re = null;
        try {
            AssetManager am = getAssets();
            aready = am.open("cacerts/srv_ca.cer");

            Log.v(TAG, "copyAssets getExternalFilesDir: " + this.getExternalFilesDir(null)
                    .getAbsolutePath());
            File Win = new File(this.getExternalFilesDir(null)
                    .getAbsolutePath() + "/srv_ca.cer");
            if (Win.exists()) {
                boolean delete = Win.delete();
                if (!delete) {
                    Log.e(TAG, "delete old srv_ca.cer success");
                }
            }

            File f = new File(this.getExternalFilesDir(null), "srv_ca.cer");
            re = new FileOutputStream(f);
            // Streams the asset in 1 KB chunks. read returns -1 at the end of the asset, and only
            // the bytes read in each pass are written.
            byte[] read = new byte[1024];
            int event;
            while ((event = aready.read(read)) != -1) {
                re.write(read, 0, event);
            }
        } catch (IOException e) {
            Log.v(TAG, "copyAssets " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (aready != null) {
                    aready.close();
                }
                if (re != null) {
                    re.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }

        new HwDecodeCheckTask().execute();

        // Created here on the main thread, so postInitWebView and the handler messages run there.
        // The sign-in thread started below relies on it already existing.
        mainHandler = new MainHandler(this);
        HuaweiPushReceiver.setTokenListener(this);

        webView = (CustomWebView) findViewById(R.id.wi_login_webview);
        loadingView = (LoadingIndicatorView) findViewById(R.id.loading_view);
        splashView = (RelativeLayout) findViewById(R.id.rl_bg);

        secondWebView = (CustomWebView) findViewById(R.id.wi_second_webview);
        loadingContainer = (LinearLayout) findViewById(R.id.progressBarBg);

        ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        // networkType is refreshed again by getNetworkStatus and sendSignWithNetworkCheck before
        // each use.
        networkType = DeviceIdUtils.getNetTypeName(this);
        macAddress = DeviceIdUtils.getDeviceId(this);

        WifiManager wifiMag = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        String cIp = null;
        if (wifiMag.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiMag.getConnectionInfo();
            int address = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
            cIp = (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16)
                    & 0xFF) + "." + (address >> 24 & 0xFF);
            if ("0.0.0.0".equals(cIp)) {
                cIp = null;
            }
        }

        // Without a Wi-Fi address, takes the first non-loopback IPv4 address of any interface; the
        // labeled break leaves both loops at once. A SocketException leaves the address null.
        if (cIp == null) {
            try {
                Enumeration<NetworkInterface> intfEnum = NetworkInterface.getNetworkInterfaces();
                outsideLoop:
                while (intfEnum.hasMoreElements()) {
                    NetworkInterface intf = intfEnum.nextElement();

                    Enumeration<InetAddress> inetAddresses = intf.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            cIp = inetAddress.getHostAddress();
                            break outsideLoop;
                        }
                    }
                }
            } catch (SocketException ex) {
                android.util.Log.e("NetInfoUtils", "Get ip address exception: " + ex.getMessage());
            }
        }
        clientIp = cIp;
        deviceManufacturer = Build.MANUFACTURER;
        clientModel = Build.MODEL;

        // Calls the hidden static SystemProperties.get through reflection; for a static method the
        // class object passed as receiver is ignored. Any failure leaves the version null.
        String emuiVer = null;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            String eMethod = "get";
            Method getMethod = systemProperties.getDeclaredMethod(eMethod, String.class);
            emuiVer = (String) getMethod.invoke(systemProperties, "ro.build.version.emui");
        } catch (Exception reE) {
            reE.printStackTrace();
        }
        emuiVersion = emuiVer;

        // ID_FIRST_LOGIN stays 0 until the agreement screen returns RESULT_OK. Until then, sign-in
        // waits for that result instead of starting here.
        SharedPreferences firstSharedPreferences = DeviceIdUtils.getPreferences(this,
                "WIActivityShared");
        int isFirstlogin = firstSharedPreferences.getInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 0);
        if (isFirstlogin == 0) {
            startActivityForResult(new Intent(this, EMUIStyleLawActivity.class), REQ_FIRST_LOGIN_AGREE);
        } else {
            // Only the splash is shown at this point. Sign-in starts on a separate thread, and its
            // results reach the web view through postInitWebView on the main handler.
            showWebView();

            try {
                new Thread() {
                    @Override
                    public void run() {
                        Log.i(TAG, "run: beginUserLogin\u8d70\u4e86");
                        startSignIn();
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnTouchListener(new TouchHighlightListener(this));

        // Splits the launch intent's URI at #Intent and then at ?, and logs each key=value pair of
        // the query. For a=1&b, only a and 1 are logged, because b has no value.
        Intent requestIntent = getIntent();
        String requestScheme = requestIntent.getScheme();
        if (null != requestScheme) {
            String requestUri = requestIntent.toUri(android.content.Intent.URI_INTENT_SCHEME);
            Log.i(TAG, "scheme=" + requestScheme);
            Log.i(TAG, "intentUri: " + requestUri);
            String[] uriList = requestUri.split("#Intent");
            if (uriList.length != 0) {
                String[] pushContent = uriList[0].split("[?]");
                if (pushContent.length >= 2) {
                    Log.i(TAG, "pushContent: " + pushContent[1]);
                    String paraList = pushContent[1];
                    String[] paras = paraList.split("[&]");
                    for (int i = 0; i < paras.length; i++) {
                        String[] valuePair = paras[i].split("=");
                        if (valuePair.length < 2) {
                            continue;
                        }
                        String key = valuePair[0];
                        String value = valuePair[1];
                        Log.i(TAG, "key: " + key + ", value: " + value);
                    }
                }
            }
        }

        // Registered here and unregistered in onDestroy; the push state receiver is a static
        // member of HuaweiPushReceiver.
        Log.i("HuaweiPushReceiver", "Begin registerPushStateReceiver.");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.intent.action.PUSH_STATE");
        registerReceiver(HuaweiPushReceiver.pushStateReceiver, filter);
    }

    /**
     * Asks VmService to log back into the session with back_to_sbc set, then registers the
     * activity's VM callback. Failures are only logged.
     */
    static void backToSbc(WIActivity activity) {
        try {
            Intent intent = new Intent(activity, VmService.class);
            intent.setAction("action_login_sbc");
            intent.putExtra("back_to_sbc", true);
            Log.v(TAG, "backToSbc: startService");
            activity.onStartVmService(intent);
            activity.mReVmService.addCallback(activity.mReVmCallback);
        } catch (Exception e) {
            Log.e(TAG, "Failed to Activity VM: " + e.getMessage());
        }
    }

    /**
     * Logs an identification banner and starts LogInitTask on a thread named CloudPC-Log.
     * StoragePermissionHandler calls it once storage access is granted.
     */
    static void printDeviceInfo(WIActivity activity) {
        Log.v("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Log.v("", "Start CloudPC TAG: " + android.os.Process.myPid());
        Log.v("", "Version: " + VersionUtils.getAppVersionName(activity));
        Log.PrintBuildTime();
        Log.v("", "Device Model: " + Build.MODEL);
        Log.v("", "Android OS Version: " + Build.VERSION.RELEASE);
        Log.v("", "Android SDK: " + Build.VERSION.SDK_INT);
        Log.v("", "EMUI Version: " + activity.emuiVersion);
        Log.v("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        new Thread(new LogInitTask(activity), "CloudPC-Log").start();
    }

    /**
     * Both keys follow the same rule. A positive integer replaces the field; zero, a negative
     * number or unparsable text keeps the current value; a missing or empty value writes the
     * current value back. For example, signin_huawei_timeout=0 keeps 5000, and an absent
     * webview_timeout is written as 15000.
     */
    static void loadTimeoutConfig(WIActivity activity) {
        String signinConfigPath = ConfigFileUtils.CONFIG_PATH;
        String signinTimeout = ConfigFileUtils.getConfigValue(signinConfigPath, "signin_huawei_timeout");
        if (!TextUtils.isEmpty(signinTimeout)) {
            try {
                int timeout = Integer.parseInt(signinTimeout);
                if (timeout > 0) {
                    activity.signinTimeoutMs = timeout;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        } else {
            ConfigFileUtils.setConfigValue(signinConfigPath, "signin_huawei_timeout",
                    Integer.toString(activity.signinTimeoutMs));
        }
        String webviewConfigPath = ConfigFileUtils.CONFIG_PATH;
        String webviewTimeout = ConfigFileUtils.getConfigValue(webviewConfigPath, "webview_timeout");
        if (!TextUtils.isEmpty(webviewTimeout)) {
            try {
                int timeout = Integer.parseInt(webviewTimeout);
                if (timeout > 0) {
                    activity.webviewTimeoutMs = timeout;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        } else {
            ConfigFileUtils.setConfigValue(webviewConfigPath, "webview_timeout",
                    Integer.toString(activity.webviewTimeoutMs));
        }
    }

    /**
     * Parses the login info against serverUrl, and does nothing when that returns null. A running
     * instance is reused through VmService for app sessions, which returns early. Otherwise the
     * running instance is terminated and a fresh launch is made with device, decoding and account
     * details.
     */
    static void launchVm(WIActivity activity, String loginInfo) {
        HwCloudParam param = HwCloudParam.fromUrl(activity.serverUrl, loginInfo);
        if (param != null) {
            Log.v(TAG, "mSbcStarted: " + activity.mReVmCnn.getVmInstanceStatus() + " sessionType: "
                    + param.sessionType);
            SessionType.setSessionTypeApp(param.sessionType == SessionType.SESSION_SBC_APP);
            SessionType.setSessionType(param.sessionType);
            String sbcId = param.getSessionKey();
            Log.v(TAG, "mLastSbcID: " + activity.lastSbcId + " Newsbcid: " + sbcId);
            if (SessionType.isSessionTypeApp() && !TextUtils.isEmpty(activity.lastSbcId)
                    && !activity.lastSbcId.equals(sbcId)) {
                Log.v(TAG, "User changed, release session start");
                activity.mReVmCnn.vmTerm();
                Log.v(TAG, "User changed, release session end");
            }
            activity.lastSbcId = sbcId;
            if (activity.mReVmCnn.getVmInstanceStatus()) {
                if (SessionType.isSessionTypeApp()) {
                    try {
                        Intent intent = new Intent(activity, VmService.class);
                        intent.setAction("action_login_sbc");
                        intent.putExtra("sbc_logininfo_token", param.loginInfoTicket);
                        intent.putExtra("sbc_login_info_url", param.url);
                        intent.putExtra("cloud_login_mode", activity.mAccessMode);
                        intent.putExtra("back_to_sbc", activity.mIsSBCBackToWI);
                        Log.v(TAG, "startService for sbc");
                        activity.onStartVmService(intent);
                        activity.mReVmService.addCallback(activity.mReVmCallback);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to Activity VM: " + e.getMessage());
                    }
                    return;
                }
                Log.v(TAG, "Sbc is already started, should realse it.");
                activity.mReVmCnn.vmTerm();
                Log.v(TAG, "releaseSession over");
            }
            // Account fields are read from the application at launch time, so they reflect the
            // latest sign-in.
            LibHDP.setDeviceType(2);
            param.setMac(DeviceIdUtils.getMacAddress());
            param.setUseHwDecode(activity.mUseHwDecode);
            param.setOpenId(activity.app.getCustomerId());
            param.setUserId(activity.app.getSessionUserId());
            param.setAccessToken(activity.app.getCustomerToken());
            activity.mReVmCnn.vmLaunch(param);
        }
    }

    /**
     * Static form of evaluateJs: the script runs later on the UI thread through JsEvaluateTask.
     */
    static void runJsOnUi(WIActivity activity, String jsCode) {
        activity.runOnUiThread(new JsEvaluateTask(activity, jsCode));
    }

    /**
     * callbackName holds the order id that setPayOrderId stored. Nothing is queried without a
     * manager or pay info. MainHandler message 30 calls this method.
     */
    static void queryOrderStatus(WIActivity activity) {
        if (activity.hmsSignManager != null && activity.hmsSignManager.payInfo != null) {
            CloudHttpApi.queryOrderPayInfo(activity.serverUrl, activity.hmsSignManager.payInfo.callbackName,
                    new PayInfoResultCallback(activity));
        }
    }

    /**
     * Keeps the token for sendDeviceToken before uploading, so the page can read it while the
     * upload is still running on its own thread.
     */
    public void uploadDeviceToken(String token) {
        Log.i(TAG, "Begin upload device token.");
        this.deviceToken = token;

        new Thread() {
            @Override
            public void run() {
                CloudHttpApi.uploadDeviceToken(app, serverUrl, token);
            }
        }.start();
    }

    /**
     * Clears signFinished so the next onSignInSuccess is handled. Store builds on the special
     * device skip account sign-in and load the portal directly. Otherwise the manager is created
     * once, then given the current timeout, initialized and told to report back to this activity.
     */
    private void startSignIn() {
        signFinished = false;

        boolean isStoreSpecialDevice = ModelHelper.isStoreVersion(this)
                && ModelHelper.isSpecialDevice(2);
        if (isStoreSpecialDevice) {
            Log.i(TAG, "The package is special for store version.");
            postInitWebView();
        } else {
            if (hmsSignManager == null) {
                hmsSignManager = new HuaweiAccountPayManager(this, false);
            }
            // The timeout is copied on each call, so a value that loadTimeoutConfig loads later
            // applies only from the next sign-in.
            hmsSignManager.signinTimeoutMs = signinTimeoutMs;
            hmsSignManager.initHms();
            hmsSignManager.setListener(this);
        }
    }

    /**
     * Requests storage and location together, and CompoundPermissionHandler passes the result to
     * each sub-handler whose permissions were all granted. The update flow calls this method on
     * its ending paths, and permissionRequesting guards it.
     */
    private void checkCompoundPermission(int requestCode) {
        if (permissionRequesting) {
            return;
        }
        permissionRequesting = true;

        Log.d(TAG, "checkCompoundPermission requestCode " + requestCode);
        ArrayList<PermissionHandler> subPermissionHandler = new ArrayList<>();
        subPermissionHandler.add(new StoragePermissionHandler());
        subPermissionHandler.add(new LocationPermissionHandler());
        PermissionHandler compoundPermissionHandler = new CompoundPermissionHandler(
                subPermissionHandler);
        PermissionRequester.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, null, null, compoundPermissionHandler, requestCode);
    }

    /**
     * Returns "DISCONNECT" when there is no network type. Otherwise it returns the type with a
     * suffix, e.g. "MOBILE-CONNECT" or "MOBILE-DISCONNECT", chosen by DeviceIdUtils.isUrlReachable on serverUrl.
     */
    private String getNetworkStatus() {
        // Refreshes networkType, which callJsWithStatus also logs.
        networkType = DeviceIdUtils.getNetTypeName(this);
        String netStatus = "DISCONNECT";
        if (networkType == null || networkType.equals("") || networkType.equals("DISCONNECT")) {
            netStatus = "DISCONNECT";
        } else {
            netStatus = DeviceIdUtils.isUrlReachable(this.serverUrl, 1, 500 /*ms*/)
                    ? networkType + "-CONNECT" : networkType + "-DISCONNECT";
        }
        return netStatus;
    }

    /**
     * Builds only the inside of a JSON object, in the map's insertion order: openid=x, mac=y gives
     * "openid":"x","mac":"y" with no braces. Callers add the braces inside their single-quoted
     * argument. A null value becomes the text null between quotes.
     */
    private String mapToJsonBody(LinkedHashMap<String, String> jsonParamsMap) {
        String body = "";

        for (Iterator<Map.Entry<String, String>> it = jsonParamsMap.entrySet().iterator(); it
                .hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            body = body + "\"";
            body = body + entry.getKey();
            body = body + "\":\"";
            body = body + escapeJsValue(entry.getValue());
            body = body + "\"";
            if (it.hasNext()) {
                body = body + ",";
            }
        }
        return body;
    }

    // escapes a value for a JSON string that sits inside a single-quoted javascript string
    private static String escapeJsValue(String value) {
        // null stays null, and mapToJsonBody then appends it as the text null.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                // Escapes are doubled because the text is read twice, first by JavaScript and then
                // as JSON. A backslash becomes four, which JavaScript reduces to two and JSON to
                // one. A double quote becomes two backslashes and a quote, which ends as a quote
                // inside the JSON string.
                case '\\':
                    escaped.append("\\\\\\\\");
                    break;
                case '"':
                    escaped.append("\\\\\"");
                    break;
                // A single quote needs only one backslash: after JavaScript it is a plain quote,
                // which JSON accepts as is.
                case '\'':
                    escaped.append("\\'");
                    break;
                // A line break becomes two backslashes and n. JavaScript turns this into
                // backslash-n, which JSON reads as a line break.
                case '\n':
                    escaped.append("\\\\n");
                    break;
                case '\r':
                    escaped.append("\\\\r");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    private void hideBackButton() {
        if (this.backButton != null) {
            this.backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks only at the top activity of the most recent task, and matches a substring of its class
     * name. An empty task list or a refused call ends in the catch and returns false.
     */
    private boolean isActivityOnTop(String activityName) {
        try {
            ActivityManager am = (ActivityManager) getSystemService(
                    Context.ACTIVITY_SERVICE);
            ComponentName cn = null;
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (runningTaskInfo != null) {
                cn = runningTaskInfo.get(0).topActivity;
            }
            String className = "";
            if (cn == null) {
                return false;
            }
            className = cn.getClassName();
            if(!TextUtils.isEmpty(className) && className.contains(activityName)){
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception SecurityException!" + e.toString());
            return false;
        }
        return false;
    }

    /**
     * In app mode, goes to the launcher and finishes. Otherwise, blanks both web views before
     * finishing, so neither keeps its portal page.
     */
    private void exitToHome() {
        if (mAccessMode == ACCESS_MODE_APP) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            finish();
        } else {
            if (webView != null) {
                webView.loadUrl("about:blank");
            }
            if (secondWebView != null) {
                secondWebView.loadUrl("about:blank");
            }
            finish();
        }
    }

    public void exitPage() {
        exitToHome();
    }

    /**
     * Started for 30000 ms with 1000 ms ticks when the mobile warning appears. Only onFinish acts:
     * it sends message 32, which closes the dialog if it is still showing.
     */
    class MobileToastTimer extends CountDownTimer {
        public MobileToastTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Message msg = new Message();
            msg.what = 32;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    private void clearUploadCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        } else if (uploadCallbacks != null) {
            uploadCallbacks.onReceiveValue(null);
            uploadCallbacks = null;
        }
    }

    /**
     * Runs on the main thread and dispatches on msg.what: 30 queries the order, 31 shows the
     * mobile-data warning for the URL in obj, 32 closes that warning, and 33 clears web history.
     */
    static class MainHandler extends Handler {
        WeakReference<WIActivity> activityRef;

        MainHandler(WIActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WIActivity activity = activityRef.get();
            switch (msg.what) {
                case 33: {
                    clearWebHistory(activity);
                    break;
                }
                case 30: {
                    queryOrderStatus(activity);
                    break;
                }
                case 31: {
                    String url = (String) msg.obj;
                    // Starts the 30 s auto-close, then builds the dialog. Its checkbox starts
                    // checked when the stored mobile-toast setting is not 1, and the retry
                    // listener is given the URL.
                    activity.new MobileToastTimer(30000, 1000).start();
                    int isMobileToast1 = HDPSettings.get(activity,
                            HDPSettings.Sym.USER_SETTING_MOBILE_TOAST);
                    boolean isMobileToast = 1 == isMobileToast1;
                    MobileToastSwitchListener mobileToastSwitch = new MobileToastSwitchListener(
                            activity);
                    RetryClickListener retry = new RetryClickListener(activity, url);
                    CancelDialogClickListener cancel = new CancelDialogClickListener(activity);
                    activity.mobileDialog = new CustomAlertDialog.DefaultDialog(activity)
                            .setTitle(activity.getString(R.string.title_warning))
                            .setMessage(activity.getString(R.string.connect_use_Mobile))
                            .setUserCheck(activity.getString(R.string.uncheck_mobile_toast), !isMobileToast,
                                    mobileToastSwitch)
                            .setPositiveButton(activity.getString(R.string.continue_use), retry)
                            .setNegativeButton(activity.getString(R.string.cancel), cancel).create();

                    // Not cancelable, so only its buttons or the timer close it.
                    activity.mobileDialog.setCancelable(false);
                    activity.mobileDialog.show();
                    break;
                }
                case 32: {
                    if (activity.mobileDialog == null) {
                        Log.e(TAG, "mobileDialog is null");
                    } else if (activity.mobileDialog.isShowing()) {
                        activity.mobileDialog.cancel();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds the text before checking the lifecycle. For code 0 it is only the base message. For
     * code 1234 it adds a line with the code label and 1234, plus a description line when
     * MessageNotifier knows the code. Nothing is shown for a destroyed or finishing activity;
     * otherwise OK is handled by FinishOnClickListener.
     */
    public void showResultCodeDialog(int stringID, int nResultCode) {
        Log.i(TAG, "displayResultCode begin, nResultCode=" + nResultCode);

        String msg = getResources().getString(stringID) + "\r\n";
        int nErrorID = MessageNotifier.getErrorMessageResId(nResultCode);
        String strCode = getResources().getString(R.string.Message_error_code);

        if (nResultCode != 0) {
            msg += "\r\n" + strCode + nResultCode + "\r\n";
            if (nErrorID != 0) {
                msg +=
                        getResources().getString(R.string.Message_error_description) + getResources()
                                .getString(nErrorID) + "\r\n";
            }
        }
        if (isDestroyed() || isFinishing()) {
            Log.w(TAG, "WIActivity is destroyed or is finishing.");
            return;
        }

        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
        builder.setIcon(R.drawable.exit);
        builder.setTitle(getString(R.string.dialog_title_prompt));
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), new FinishOnClickListener(this));
        CustomAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Asks before handing a tel: link of the page to the dialer, which shows the number without
     * calling it.
     */
    public void showTelDialog(String telUrl) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tel_dialog_title))
                .setMessage(Uri.parse(telUrl).getSchemeSpecificPart())
                .setPositiveButton(getString(R.string.tel_dialog_call),
                        (dialog, which) -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl))))
                .setNegativeButton(getString(R.string.cancel), DismissClickListener.INSTANCE)
                .show();
    }

    /**
     * Hides the main view and shows the loading container while the URL loads in secondWebView.
     */
    public void showSecondWebView(WebView view, String webUrl) {
        webView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        secondWebView.loadUrl(webUrl);
    }

    /**
     * On mobile data with the warning setting equal to 1, hands the URL to MainHandler message 31
     * for the user to confirm, and returns. On any other network or setting, it loads the URL at
     * once through ServerUrlLoadTask on a new thread.
     */
    public void sendSignWithNetworkCheck(String signUrl) {
        networkType = DeviceIdUtils.getNetTypeName(this);
        Log.i(TAG, "netWork:" + networkType);
        if (networkType != null && networkType.equals("MOBILE")) {
            int isMobileToast1 = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST);
            boolean isMobileToast = 1 == isMobileToast1;
            Log.i(TAG, "isMobileToast:" + isMobileToast);
            if (isMobileToast) {
                Message msg = new Message();
                msg.what = 31;
                msg.obj = signUrl;
                if (mainHandler != null) {
                    mainHandler.sendMessage(msg);
                }
                return;
            }
        }

        new Thread(new ServerUrlLoadTask(this, signUrl)).start();
    }

    /**
     * signFinished drops repeated callbacks for one sign-in. A retried sign-in (signingIn set)
     * only answers the page through callJsWithStatus. A first sign-in loads the portal, then
     * either resends cached agreement signatures or queries the sign record, and then moves on to
     * the update check.
     */
    @Override
    public void onSignInSuccess() {
        if (signFinished) {
            Log.i(TAG, "call HmsSignFinished too fast");
            return;
        }
        Log.d(TAG, "HmsSignFinished: ");
        signFinished = true;
        boolean shouldCheckSign;
        if (HuaweiAccountPayManager.signingIn) {
            callJsWithStatus(this.retrySignToken);
        } else {
            postInitWebView();

            SharedPreferences signStatus = DeviceIdUtils.getPreferences(this,
                    "WIActivityShared");
            boolean cacheTerms = signStatus.getBoolean(CacheKey.CACHE_TERMS_SIGN.name(), false);
            boolean cachePrivacy = signStatus.getBoolean(CacheKey.CACHE_PRIVACY_SIGN.name(), false);
            // Cached flags mean an earlier signature wasn't confirmed. They are sent again here,
            // and signAgreement clears them only when the response has error code 0.
            if (cacheTerms || cachePrivacy) {
                signAgreement(this.app.getCustomerToken(), cacheTerms, cachePrivacy);
                checkAppUpdate(false);
            } else {
                // The query time is stored before the result arrives, so the next check waits a
                // day even if this query fails. A lastTime of 0, or one at least 86,400,000 ms
                // ago, queries now.
                long lastTime = signStatus.getLong(CacheKey.ID_LAST_QUERY_AGREEMENT_SIGN_RECORD.name(), 0);
                shouldCheckSign = lastTime == 0
                        || System.currentTimeMillis() - lastTime >= TimeUnit.DAYS.toMillis(1);
                signStatus.edit()
                        .putLong(CacheKey.ID_LAST_QUERY_AGREEMENT_SIGN_RECORD.name(),
                                System.currentTimeMillis()).apply();
                if (shouldCheckSign) {
                    CloudHttpApi.queryAgreementSignRecord(app.getCustomerToken(),
                            new SignStatusResultCallback(this));
                } else {
                    checkAppUpdate(false);
                }
            }
        }
    }

    /**
     * Adds one SignatureInfo for each agreement that needs signing and posts them. Error code 0
     * removes both cache flags; a null response leaves them for the next onSignInSuccess.
     */
    private void signAgreement(String token, boolean termsNeedSign, boolean privacyNeedSign) {
        Log.i(TAG, "signAgreement, termsNeedSign:" + termsNeedSign + " , privacyNeedSign:" + privacyNeedSign);
        ArrayList<SignatureInfo> signInfos = new ArrayList<>();
        if (termsNeedSign) {
            // terms of use
            SignatureInfo info = new SignatureInfo(362, "cn", 0, "zh_cn", true);
            info.setAgree(true);
            signInfos.add(info);
        }
        if (privacyNeedSign) {
            // privacy statement
            SignatureInfo info = new SignatureInfo(10169, "cn", 0, "zh_cn", true);
            info.setAgree(true);
            signInfos.add(info);
        }
        ConsumerSignRequest request = new ConsumerSignRequest();
        request.setSignInfo(signInfos);
        CloudHttpApi.signAgreement(token, request, new WIInterface.OnResultCallback() {
            @Override
            public void onResult(Object result) {
                BaseResponse response = (BaseResponse) result;
                if (response == null) {
                    Log.i(TAG, "signAgreement failed!");
                } else if (response.getErrorCode() == 0) {
                    Log.i(TAG, "signAgreement  success");
                    DeviceIdUtils.getPreferences(WIActivity.this, "WIActivityShared").edit()
                            .remove(CacheKey.CACHE_TERMS_SIGN.name())
                            .remove(CacheKey.CACHE_PRIVACY_SIGN.name()).apply();
                }
            }
        });
    }

    /**
     * Returns early when DeviceIdUtils.isAppInForeground is false. The REQ_NETWORK_SETTING result either restarts sign-in or
     * finishes the activity.
     */
    final void startNetworkSetting(int errorCode) {
        if (!DeviceIdUtils.isAppInForeground(this)) {
            Log.i(TAG, "WIActivity is not on Foreground.");
            return;
        }
        Log.i(TAG, "startNetworkSetting begin.");
        Intent intent = new Intent(this, NetworkSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("HMS_ERRORCODE", errorCode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_NETWORK_SETTING);
    }


    /**
     * Only the home page ends the load timeout and swaps the loading view for the web view. The
     * push state check and token fetch run after every finished page, and the idling resource goes
     * idle for any URL not ending in the given address.
     */
    public void onPageFinishedHandler(WebView v, String url) {
        Log.i(TAG, "onPageFinished url:" + url);
        if (url.contains("baseIndex/home")) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }
        if (hmsSignManager != null) {
            hmsSignManager.checkPushState();
            hmsSignManager.fetchPushToken();
        }
        if (null != mIdlingResource && !url.endsWith("https://203.0.113.10/")) {
            mIdlingResource.setIdle(true);
        }
    }

    @Override
    public void onPayResult(final String callbackJS) {
        // Payment callback JavaScript runs on the UI thread through JsEvaluateTask.
        runOnUiThread(new JsEvaluateTask(this, callbackJS));
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        Log.e(TAG, "onReceivedError " + failingUrl + ", erroCode=" + errorCode + ", Description: "
                + description);
        // Only lookup, timeout and connect failures open network settings, with code 6030; other
        // load errors are only logged.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_TIMEOUT
                || errorCode == WebViewClient.ERROR_CONNECT) {
            startNetworkSetting(6030);
        }
    }

    public void onReceivedSslError(SslErrorHandler error, SslError sslError) {
        Log.e(TAG, "onReceivedSslError " + sslError.toString());
        // An SSL error turns off the manager's push flag and opens network settings with code
        // 21000.
        if (hmsSignManager != null) {
            hmsSignManager.pushEnabled = false;
        }
        startNetworkSetting(21000);
    }


    /**
     * The single-Uri chooser entry. The callback is answered in onActivityResult, or with null
     * when the picker dialog is cancelled.
     */
    public void onShowFileChooser(ValueCallback<Uri> valueCallback, String s) {
        uploadCallback = valueCallback;
        showImagePickerDialog();
    }

    public boolean onFileChooserOpen(WebView webView, ValueCallback<Uri[]> uploadCallbacks,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        this.uploadCallbacks = uploadCallbacks;
        showImagePickerDialog();
        // The array callback is answered from onActivityResult, or with null when the picker
        // dialog is cancelled.
        return true;
    }


    /**
     * The static signingIn flag lets only one refresh start. The refresh stores the function name
     * to call back, reopens signFinished and starts signIn on the UI thread. onSignInSuccess then
     * sees signingIn and answers through callJsWithStatus.
     */
    public void onRegetTokenRequested(String token) {
        boolean isStoreSpecialDevice = ModelHelper.isStoreVersion(this)
                && ModelHelper.isSpecialDevice(2);
        if (isStoreSpecialDevice) {
            Log.i(TAG, "StoreVerison,Do not need RegetToken");
            return;
        }

        if (!HuaweiAccountPayManager.signingIn) {
            HuaweiAccountPayManager.signingIn = true;
            this.retrySignToken = token;
            signFinished = false;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hmsSignManager != null) {
                        hmsSignManager.signIn();
                    }
                }
            });
        }
    }

    /**
     * Forces the Chinese locale into the shared Resources on every call, so strings read through
     * this activity resolve for that locale whatever the device language.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        configuration.setLocale(Locale.CHINA);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Extras missing from the result read as -99 or null. With new version info and an unfinished
     * status, forced and manual updates show the dialog each time. An automatic update shows it at
     * most once per 24 hours, and otherwise moves on to permissions.
     */
    public void handleUpdateInfo(Intent confInfo, StatusHolder updateStatus, boolean isMarketUp) {
        if (confInfo != null) {
            //获取检测结果
            int status = confInfo.getIntExtra("status", -99);
            int failCause = confInfo.getIntExtra("failcause", -99);
            String failreason = confInfo.getStringExtra("failreason");
            boolean isExit = confInfo.getBooleanExtra("compulsoryUpdateCancel", false);
            int buttonStatus = confInfo.getIntExtra("buttonstatus", -99);
            String requestSign = confInfo.getStringExtra("requestsign");
            int dialogStatus = confInfo.getIntExtra("dialogstatus", -99);
            //获取新版本信息
            Serializable obj = confInfo.getSerializableExtra("updatesdk_update_info");
            if (obj != null && obj instanceof ApkUpgradeInfo && !updateStatus.isFinished()) {
                SharedPreferences sharePerferences = DeviceIdUtils.getPreferences(this,
                        "WIActivityShared");
                ApkUpgradeInfo info = (ApkUpgradeInfo) obj;
                if (info.getIsCompulsoryUpdate_() == 1) {//强制升级
                    UpdateSdkAPI.showUpdateDialog(this, info, updateStatus.isSuccess());
                } else if (isMarketUp) { //手动更新
                    UpdateSdkAPI.showUpdateDialog(this, info, updateStatus.isSuccess());
                } else { //自动更新
                    long oldTime = sharePerferences.getLong(
                            CacheKey.UPDATE_DIALOG_TIME_MILLS.name(), 0);
                    // 1000*60*60*24 is 86,400,000 ms. The stored time starts at 0, so the first
                    // automatic check shows the dialog and records the current time.
                    long newTime = System.currentTimeMillis();
                    // 第一次打开弹窗或已经过去一天才允许重新弹窗
                    if (newTime - oldTime > 1000 * 60 * 60 * 24) {
                        sharePerferences.edit()
                                .putLong(CacheKey.UPDATE_DIALOG_TIME_MILLS.name(),
                                        newTime)
                                .apply();
                        UpdateSdkAPI.showUpdateDialog(this, info, updateStatus.isSuccess());
                    } else {
                        Log.e(TAG, "onUpdateInfo: has update, but No more than one day");
                        checkCompoundPermission(COMPOUND_DEFAULT_REQUEST);
                    }
                }
                String Msg =
                        "onUpdateInfo status:" + status + ", failcause:" + failCause + ", isExit:"
                                + isExit + ", buttonStatus:" + buttonStatus + ", sign:" + requestSign
                                + ", dialogStatus:" + dialogStatus + ", failReason:" + failreason
                                + ", updateInfo:" + info.toString();
                // Logs in 2000-char pieces: a 4500-char message goes out as 0-2000 under
                // WIActivity0, 2000-4000 under WIActivity1 and 4000-4500 under WIActivity. Text
                // beyond 100 pieces is not logged.
                int maxLogSize = 2000;
                int stringLength = Msg.length();
                int start = 0;
                int end = maxLogSize;
                for (int i = 0; i < 100; i++) {
                    if (stringLength <= end) {
                        android.util.Log.e(TAG, Msg.substring(start, stringLength));
                        break;
                    } else {
                        android.util.Log.e(TAG + i, Msg.substring(start, end));
                        start = end;
                        end += maxLogSize;
                    }
                }
            } else {
                Log.e(TAG, "onUpdateInfo status:" + status + ", failcode:" + failCause + ", isExit:"
                        + isExit + ", buttonStatus:" + buttonStatus + ", sign:" + requestSign
                        + ", dialogStatus:" + dialogStatus + ", failReason:" + failreason);
            }

            // Checked in this order. No update (3) moves on to the permission request, the
            // forced-update cancel finishes, update (101, automatic only) defers the permission
            // request to onResume through pendingUpdateClick, and ignore (4, automatic only)
            // requests permissions.
            if (status == 3) {
                Log.e(TAG, "onUpdateInfo: no update");
                checkCompoundPermission(COMPOUND_DEFAULT_REQUEST);
            } else if (isExit) {
                Log.e(TAG, "onUpdateInfo: click the finish button");
                finish();
            } else if (buttonStatus == 101) { // 升级
                Log.e(TAG, "onUpdateInfo: click the update button");
                if (!isMarketUp) {
                    pendingUpdateClick = true;
                }
            } else if (status == 4) { // 忽略
                Log.e(TAG, "onUpdateInfo: click the ignore button");
                if (!isMarketUp) {
                    checkCompoundPermission(COMPOUND_DEFAULT_REQUEST);
                }
            }
        } else {
            Log.e(TAG, "onUpdateInfo: intent = null");
            checkCompoundPermission(COMPOUND_DEFAULT_REQUEST);
        }
    }

    /**
     * Sets up a StatusHolder with zone CN, not finished, code 0 and no success, passes those
     * values to the update SDK, and routes results to handleUpdateInfo. isMarketUp picks the
     * market check; otherwise the client OTA check runs.
     */
    public void checkAppUpdate(boolean isMarketUp) {
        StatusHolder updateStatus = new StatusHolder();
        updateStatus.setMessage("CN");
        updateStatus.setFinished(false);
        updateStatus.setCode(0);
        updateStatus.setSuccess(false);
        CheckUpdateCallBack checkUpdateCallBack = new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                handleUpdateInfo(intent, updateStatus, isMarketUp);
            }



            @Override
            public void onMarketInstallInfo(Intent installInfo) {
                int status, installType, downloadCode;
                if (installInfo != null) {
                    status = installInfo.getIntExtra("installState", -99);
                    installType = installInfo.getIntExtra("installType", -99);
                    downloadCode = installInfo.getIntExtra("downloadStatus", -99);
                    Log.e(TAG, "onMarketInstallInfo installState: " + status + ",installType: "
                            + installType + ",downloadCode: " + downloadCode);
                }
            }

            @Override
            public void onMarketStoreError(int responseCode) {
                Log.e(TAG, "onMarketStoreError responseCode: " + responseCode);
            }

            // A store error still moves on to the permission request, like the no-update result.
            @Override
            public void onUpdateStoreError(int responseCode) {
                checkCompoundPermission(COMPOUND_DEFAULT_REQUEST);
                Log.e(TAG, "onUpdateStoreError responseCode: " + responseCode);
            }
        };
        UpdateSdkAPI.setServiceZone(updateStatus.getMessage());
        if (isMarketUp) {
            UpdateSdkAPI.checkAppUpdate(this, checkUpdateCallBack, updateStatus.isFinished(), updateStatus.isSuccess());
        } else {
            UpdateSdkAPI.checkClientOTAUpdate(this, checkUpdateCallBack, updateStatus.isFinished(), updateStatus.getCode(),
                    updateStatus.isSuccess());
        }
    }

    /**
     * Only the string 1 shows the indicator; any other value, null included, hides it.
     */
    public void setLoadingVisible(String visible) {
        if ("1".equals(visible)) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the request code. After the switch, a result for IntentIntegrator.REQUEST_CODE
     * is also handled as a QR login scan.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            // HMS sign-in and payment requests
            case 8001:
            case 8002:
            case 8003:
            case 8004:
            case 8005:
            case 8006:
            case 8100: {
                if (hmsSignManager != null) {
                    hmsSignManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case REQ_AGREE_SIGNATURE: {
                // The flags are cached before sending, so a failed signature is retried on the
                // next onSignInSuccess; signAgreement clears them on success.
                if (resultCode == Activity.RESULT_OK) {
                    boolean isSignTerms = signType == UpdateSignType.AGREEMENT_SIGN
                            || signType == UpdateSignType.TERM_SIGN;
                    boolean isSignPrivacy = signType == UpdateSignType.AGREEMENT_SIGN
                            || signType == UpdateSignType.PRIVACY_SIGN;
                    SharedPreferences sharePerferences = DeviceIdUtils.getPreferences(this,
                            "WIActivityShared");
                    sharePerferences.edit()
                            .putBoolean(CacheKey.CACHE_TERMS_SIGN.name(), isSignTerms)
                            .putBoolean(CacheKey.CACHE_PRIVACY_SIGN.name(), isSignPrivacy)
                            .apply();
                    signAgreement(app.getCustomerToken(), isSignTerms, isSignPrivacy);
                    checkAppUpdate(false);
                } else {
                    // Declining removes the last query time, so the sign record is queried again
                    // on the next launch, and then ends the process.
                    SharedPreferences signStatus = DeviceIdUtils.getPreferences(this,
                            "WIActivityShared");
                    signStatus.edit()
                            .remove(CacheKey.ID_LAST_QUERY_AGREEMENT_SIGN_RECORD.name())
                            .apply();
                    finish();
                    System.exit(0);
                }
                break;
            }
            case REQ_FIRST_LOGIN_AGREE: {
                // Both agreements are cached for signing after sign-in. The first-login flag is
                // written with commit, synchronously, before sign-in starts here on the UI thread.
                if (resultCode == Activity.RESULT_OK) {
                    DeviceIdUtils.getPreferences(this, "WIActivityShared")
                            .edit()
                            .putBoolean(CacheKey.CACHE_TERMS_SIGN.name(), true)
                            .putBoolean(CacheKey.CACHE_PRIVACY_SIGN.name(), true)
                            .apply();
                    showWebView();
                    SharedPreferences sharedPrefs = DeviceIdUtils
                            .getPreferences(this, "WIActivityShared");
                    sharedPrefs.edit().putInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 1).commit();
                    startSignIn();
                } else {
                    finish();
                    System.exit(0);
                }
                break;
            }
            case REQ_NETWORK_SETTING: {
                if (resultCode == Activity.RESULT_OK) {
                    // Rereads the server URL from the config before signing in again.
                    serverUrl = ConfigFileUtils.getServerUrl();
                    startSignIn();
                } else {
                    finish();
                }
                break;
            }
            case REQ_SESSION_RESULT: {
                Log.v(TAG, "R.layout.activity_session, resultCode=" + resultCode);
                if (mainHandler == null) {
                    mainHandler = new MainHandler(this);
                }
                // The desktop chosen in My desktops, if any.
                final String vmSid = data == null ? null : data.getStringExtra("vm_sid");
                if (data != null) {
                    boolean isShutdown = data.getBooleanExtra("extra_hw_shutdown_vm", false);
                    HwCloudParam param = data.getParcelableExtra("extra_hw_cloud_param");
                    // A shut-down VM is reported offline, and the page's desktop list is
                    // refreshed.
                    if (isShutdown && param != null) {
                        CloudHttpApi.reportOffline(serverUrl, param.vmName);
                        Log.i(TAG, "refreshDesktop begin...");
                        this.runOnUiThread(new JsEvaluateTask(this, "javascript:refreshDesktop()"));
                    }
                }

                // After a normal end, or in app mode, the VM is terminated 35 ms later on the
                // handler, and then the chosen desktop, if any, is opened. Result 201 marks a
                // return to the portal with the back button, and 202 reports a resource release
                // failure.
                if (resultCode == Activity.RESULT_OK || mAccessMode == ACCESS_MODE_APP) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mReVmCnn.vmTerm();
                            if (!TextUtils.isEmpty(vmSid)) {
                                openDesktop(vmSid);
                            }
                        }
                    }, 35L);
                    hideBackButton();
                    this.mIsSBCBackToWI = false;
                } else if (resultCode == 201) {
                    this.mIsSBCBackToWI = true;
                    if (backButton != null && mAccessMode != ACCESS_MODE_APP) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (resultCode == 202) {
                    this.toastHelper.postToast(
                            getString(R.string.msg_free_resource_exception));
                    this.mIsSBCBackToWI = false;
                }

                // In app mode, every session result leaves for the launcher.
                if (mAccessMode == ACCESS_MODE_APP) {
                    exitToHome();
                }

                // Re-attaches this activity as the manager's listener after the session screen.
                if (hmsSignManager != null) {
                    hmsSignManager.setListener(this);
                }
                break;
            }
            case SELECT_PICTURE:
                // A cancelled pick, or one with no waiting callback, answers null to any callback
                // that is waiting.
                if (resultCode != Activity.RESULT_OK || (uploadCallback == null && uploadCallbacks
                        == null)) {
                    clearUploadCallbacks();
                    break;
                }

                // Multiple picks come through ClipData, but a data string, when present, replaces
                // them with a single Uri. The single-Uri callback gets the first entry, or null.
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
                if (uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(results);
                    uploadCallbacks = null;
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(results == null || results.length == 0 ? null : results[0]);
                    uploadCallback = null;
                }
                break;
            case CAMERA_PICTURE:
                if (resultCode != Activity.RESULT_OK || (uploadCallback == null && uploadCallbacks
                        == null)) {
                    clearUploadCallbacks();
                    break;
                }
                // retrievePath tries the result Uri first, then the requested file output. On
                // success the callback is cleared, so clearUploadCallbacks below answers null only
                // when no file was delivered.
                String path = null;
                try {
                    path = retrievePath(data, pendingCameraIntent);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        Uri imageFileUri = Uri.fromFile(new File(path));
                        Uri[] uris = {imageFileUri};
                        if (uploadCallbacks != null) {
                            uploadCallbacks.onReceiveValue(uris);
                            uploadCallbacks = null;
                        } else {
                            uploadCallback.onReceiveValue(imageFileUri);
                            uploadCallback = null;
                        }
                    }
                } catch (IOException ex) {
                    Log.w("ImageUtil", "retrievePath IOException: " + ex.getMessage());
                }
                clearUploadCallbacks();
                break;
            default:
                Log.i(TAG, "onActivityResult default");
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        if (IntentIntegrator.REQUEST_CODE == requestCode) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                    data);
            if (result != null) {
                // A cancelled scan or empty content ends here without a dialog.
                if (result.getContents() == null || resultCode == RESULT_CANCELED) {
                    Log.i(TAG, "scanQRCode canceled or timeout.");
                    return;
                }
                Log.i(TAG, "scanQRCode get Content:" + result.getContents());
                // Only contents starting with one of the two accepted addresses (after trimming),
                // on its host and port, are posted. Anything else shows the mismatch dialog.
                if (matchesServer(result.getContents().trim(), ConfigFileUtils.getServerUrl())
                        || matchesServer(result.getContents().trim(), "https://cloudpc.example")) {
                    Log.i(TAG, "WI Server address:https://203.0.113.10");
                    String loginUrl = result.getContents().trim();
                    Log.i(TAG, "postMessLoginWindows begin.");
                    // Nothing is posted while the app is in the background or when the scanned
                    // text is empty.
                    if (!DeviceIdUtils.isAppInForeground(this)) {
                        Log.i(TAG, "WIActivity is not on Foreground.");
                        return;
                    }
                    if (TextUtils.isEmpty(loginUrl)) {
                        Log.e(TAG, "postMessLoginWindows loginUrl is null.");
                        return;
                    }
                    Log.d(TAG, "loginUrl:" + loginUrl);
                    String netStatus = getNetworkStatus();
                    // Every value must be non-null, including clientIp and emuiVersion from
                    // onCreate; otherwise only a log line is written.
                    if (this.app.getCustomerId() != null && this.app.getSessionUserId() != null
                            && this.app.getCustomerToken() != null && macAddress != null && clientIp
                            != null && VersionUtils.getAppVersionName(this) != null
                            && clientModel != null && emuiVersion
                            != null && this.app.getClientId() != null
                            && this.app.getServerUrl() != null && netStatus != null) {
                        Log.i(TAG, "postMessLoginWindows param success");
                        synchronized (jsonLock) {
                            Log.i(TAG, "postMessLoginWindows package param to JSONObject.");
                            try {
                                JSONObject mParam = new JSONObject();
                                mParam.put("openid", this.app.getCustomerId());
                                mParam.put("userId", this.app.getSessionUserId());
                                mParam.put("accessToken", this.app.getCustomerToken());
                                mParam.put("mac", macAddress);
                                mParam.put("clientIp", clientIp);
                                mParam.put("clientVersion", VersionUtils.getAppVersionName(this));
                                mParam.put("clientType", "android");
                                mParam.put("deviceManufact", deviceManufacturer);
                                mParam.put("clientModel", clientModel);
                                mParam.put("emuiVersion", emuiVersion);
                                mParam.put("nickname", this.app.getClientId());
                                mParam.put("photourl", this.app.getServerUrl());
                                mParam.put("accountType", accountType);
                                mParam.put("netstatus", netStatus);
                                // The answer comes on the HTTP thread; its dialog needs the UI thread.
                                HttpMethod.doPostToLoginWindowsMethod(loginUrl, mParam.toString(),
                                        res -> runOnUiThread(() -> handleLoginWindowResult(res)));
                            } catch (JSONException e) {
                                Log.i(TAG, "postMessLoginWindows JSONException.");
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "postMessLoginWindows param error");
                    }
                } else {
                    Log.i(TAG, "scanQRCode get address is not match with WI address");
                    showLoginDialog(getString(R.string.qr_unmatch_url));
                }
            } else {
                Log.e(TAG, "IntentIntegrator result is null");
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // true when the content starts with the server text and names the same host and port
    private static boolean matchesServer(String content, String server) {
        if (TextUtils.isEmpty(server) || !content.startsWith(server)) {
            return false;
        }
        Uri serverUri = Uri.parse(server);
        Uri contentUri = Uri.parse(content);
        return serverUri.getHost() != null && serverUri.getHost().equalsIgnoreCase(contentUri.getHost())
                && serverUri.getPort() == contentUri.getPort();
    }

    // path of the picture taken by the camera, from the result or from the requested output
    private static String retrievePath(Intent data, Intent cameraIntent) throws IOException {
        // The data Uri's path is made canonical and used only if that file exists. Otherwise the
        // path comes from the camera intent's file: output Uri, and the caller checks that it
        // exists.
        String path = null;
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                path = new File(uri.getPath()).getCanonicalPath();
            }
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return path;
            }
        }
        if (cameraIntent != null) {
            Uri outputUri = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (outputUri != null) {
                String scheme = outputUri.getScheme();
                if (scheme != null && scheme.startsWith("file")) {
                    path = outputUri.getPath();
                }
            }
        }
        return path;
    }

    /**
     * Reached through MainHandler message 33 from sendClearHistoryMessage, so history is cleared
     * on the main thread.
     */
    static void clearWebHistory(WIActivity activity) {
        if (activity.webView != null) {
            activity.webView.clearHistory();
            Log.i(TAG, "Clear History of Webview");
        }
    }

    public void sendClearHistoryMessage() {
        Message msg = new Message();
        msg.what = 33;
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Steps back in the portal's history first. With no history, or no web view, it leaves through
     * exitToHome.
     */
    @Override
    public void onBackPressed() {
        if (webView == null || !webView.canGoBack()) {
            exitToHome();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "onPause.");
        // Cancels the load timeout on pause; onResume does not schedule it again.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }

        // 去除activity切换时的动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        UpdateSdkAPI.releaseCallBack();

        super.onDestroy();
        if (hmsSignManager != null) {
            //退出时断开与移动服务的连接
            hmsSignManager.disconnect();
        }

        Log.i("HuaweiPushReceiver", "Begin unRegisterPushStateReceiver");
        // unregisterReceiver throws IllegalArgumentException when onCreate returned before
        // registering; that exception is caught here.
        try {
            unregisterReceiver(HuaweiPushReceiver.pushStateReceiver);
            Log.i("HuaweiPushReceiver", "unRegisterPushStateReceiver success!");
        } catch (IllegalArgumentException e) {
            Log.i("HuaweiPushReceiver", "IllegalArgumentException: " + e.getMessage());
        }
        mReVmDeathMonitor.cleanUp();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Stores the order id as callbackName and asks MainHandler (message 30) to query it. Nothing
     * happens without pay info.
     */
    public void setPayOrderId(String orderID) {
        if (hmsSignManager != null && hmsSignManager.payInfo != null) {
            hmsSignManager.payInfo.callbackName = orderID;
            Log.i(TAG, "orderID:" + hmsSignManager.payInfo.callbackName);
            Message msg = new Message();
            msg.what = 30;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Matches substrings in this order, and the first hit wins, so a reply containing both success
     * and CP0002 shows login success. A null or empty reply is only logged, and an unknown reply
     * is shown as it is.
     */
    public void handleLoginWindowResult(String res) {
        Log.d(TAG, "postMessLoginWindows res is:" + res);

        if (res == null || res.length() == 0) {
            Log.i(TAG, "res is null");
        } else if (res.contains("http cancel")) {
            Log.i(TAG, "res:http cancel");
            showLoginDialog(getString(R.string.qr_http_cancel));
        } else if (res.contains("time out")) {
            Log.i(TAG, "res:address error");
            showLoginDialog(getString(R.string.qr_timeout_error));
        } else if (res.contains("address error")) {
            Log.i(TAG, "res:address error");
            showLoginDialog(getString(R.string.postQR_Address_error));
        } else if (res.contains("success")) {
            Log.i(TAG, "res:login success");
            showLoginDialog(getString(R.string.login_success));
        } else if (res.contains("CP0002")) {
            Log.i(TAG, "res:openId error,maybe lose message");
            showLoginDialog(getString(R.string.openid_error));
        } else if (res.contains("CP0131")) {
            Log.i(TAG, "res:please update QR code");
            showLoginDialog(getString(R.string.update_QR));
        } else if (res.contains("CP0005")) {
            Log.i(TAG, "res:system inner error");
            showLoginDialog(getString(R.string.inner_error));
        } else {
            Log.d(TAG, "res:unknow error:" + res);
            showLoginDialog(res);
        }
    }

    /**
     * The login success text is recognized by comparing it with its resource string, and then gets
     * no title, the logo and a centered layout.
     */
    private void showLoginDialog(String message) {
        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
        builder.setTitle(getString(R.string.title_warning))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), QrLoginClickListener.INSTANCE);
        if (message.equals(getString(R.string.login_success))) {
            builder.setTitle("").setIcon(R.drawable.pc_logo).setGravityCenter();
        }
        CustomAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Item 0 is the gallery, which needs storage permissions; item 1 is the camera, which needs
     * camera and write access. Cancelling answers the waiting chooser with null.
     */
    private void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new CancelListener());
        builder.setTitle(getString(R.string.choose_upload));
        builder.setItems(new String[]{getString(R.string.gallery), getString(R.string.camera)},
                new ImagePickerClickListener());
        builder.show();
    }

    /**
     * Shows the splash and hides the web view and loading container until initWebView loads the
     * portal. Logs an error if either view is missing.
     */
    private void showWebView() {
        if (webView != null && splashView != null) {
            loadingContainer.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            splashView.setVisibility(View.VISIBLE);
            return;
        }
        Log.e(TAG, "m_webView or imageView is null");
    }

    /**
     * Posts to mainHandler so initWebView runs on the main thread even when sign-in finishes on
     * another thread; mainHandler must already exist.
     */
    final void postInitWebView() {
        mainHandler.post(this::initWebView);
    }


    public void initWebView() {
        Log.i(TAG, "initWebView");
        if (webView == null) {
            Log.e(TAG, "m_webView is null");
            return;
        }
        loadingContainer.setVisibility(View.GONE);
        webView.setActivityCallback(this);

        Log.i(TAG, "Start Login Webview.");

        boolean isLoadOk = false;
        if (serverUrl != null && serverUrl.length() > 0) {
            serverUrl = serverUrl.toLowerCase(Locale.ENGLISH);
            if (!serverUrl.startsWith("hdp://")) {
                // The customer id, user id and device model go to the portal as headers with the
                // first request.
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("X-Customer-Id", this.app.getCustomerId());
                extraHeaders.put("X-User-Id", this.app.getSessionUserId());
                extraHeaders.put("X-Device-Type", clientModel);
                String urlStr = serverUrl;
                if (mAccessMode == ACCESS_MODE_APP) {
                    urlStr = serverUrl + "/cloudApp/index.html";
                }
                Log.i(TAG, "startLoginWebview: start load url: " + urlStr);
                if (urlStr.startsWith("https://") || urlStr.startsWith("http://")) {
                    webView.loadUrl(urlStr, extraHeaders);

                } else {
                    webView.loadUrl("https://" + urlStr, extraHeaders);
                }
                isLoadOk = true;

                if (splashView != null) {
                    splashView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                // Replaces any earlier timer, so only the latest load can fire
                // PageLoadTimeoutTask.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                    timeoutTimer = null;
                }
                timeoutTimer = new Timer();
                PageLoadTimeoutTask timeoutTask = new PageLoadTimeoutTask(this);
                timeoutTimer.schedule(timeoutTask, webviewTimeoutMs);// n毫秒后开始执行定时任务
            }
        } else {
            Log.e(TAG, "Read ServerUrl Error!");
        }

        if (!isLoadOk) {
            exitToHome();
        }
    }

    /**
     * For ("0", "") it runs javascript:receiveConnectState('{"errorCode":"0","errorDesc":""}').
     * onVmReady sends 0 on success, and the state handling sends the error codes.
     */
    public void notifyJsConnectError(String errorcode, String errorMsg) {
        Log.i(TAG, "notifyJsConnectError errorCode: " + errorcode);
        LinkedHashMap<String, String> jsonParams = new LinkedHashMap();
        jsonParams.put("errorCode", errorcode);
        jsonParams.put("errorDesc", errorMsg);
        String androidMethodName = "receiveConnectState";
        String jsCmd = "javascript:" + androidMethodName + "('{" + mapToJsonBody(jsonParams);
        jsCmd += "}')";
        evaluateJs(jsCmd);
    }

    public void markSessionErrorShown() {
        this.sessionErrorShown = true;
    }

    /**
     * Answers only a call named as signSuccessPageName, and only when the caller is
     * CustomWebView's default name. It then calls that same function with the account, device and
     * network parameters. Other names are only logged.
     */
    public void handleJsCall(String funcName, String caller) {
        if (funcName.equals(signSuccessPageName)) {
            LinkedHashMap<String, String> jsonParams = new LinkedHashMap();
            String netStatus = getNetworkStatus();
            jsonParams.put("openid", this.app.getCustomerId());
            jsonParams.put("userId", this.app.getSessionUserId());
            jsonParams.put("accessToken", this.app.getCustomerToken());
            jsonParams.put("mac", macAddress);
            jsonParams.put("clientIp", clientIp);
            jsonParams.put("clientVersion", VersionUtils.getAppVersionName(this));
            jsonParams.put("clientType", "android");
            jsonParams.put("deviceManufact", deviceManufacturer);
            jsonParams.put("clientModel", clientModel);
            jsonParams.put("emuiVersion", emuiVersion);
            jsonParams.put("nickname", this.app.getClientId());
            jsonParams.put("photourl", this.app.getServerUrl());
            jsonParams.put("accountType", accountType);
            jsonParams.put("netstatus", netStatus);
            String jsCmd = "javascript:" + funcName + "('{" + mapToJsonBody(jsonParams);
            jsCmd += "}')";
            if (caller.equals(CustomWebView.defaultCallbackName)) {
                evaluateJs(jsCmd);
            }
            return;
        }
        Log.w(TAG, "Unknow javascript function: " + funcName);
    }

    public void notifyJsLoginStatus(String sKeySuffix) {
        callJsWithStatus(sKeySuffix);
    }

    /**
     * Like handleJsCall, but adds appId first and isRetryVersion 1 last, and calls the function
     * named by sKeySuffix. appId is the manifest meta-data int as text; an absent key reads as 0.
     */
    private void callJsWithStatus(String sKeySuffix) {

        LinkedHashMap<String, String> jsonParams = new LinkedHashMap();
        String netStatus = getNetworkStatus();
        Log.i(TAG, "NETWORK_STATUS:" + networkType + " status:" + netStatus);
        String appId = "";
        try {
            String pname = this.getPackageName();
            PackageManager packageManager = this.getPackageManager();
            Bundle mataData = packageManager.getApplicationInfo(pname,
                    PackageManager.GET_META_DATA).metaData;
            int orginalID = mataData.getInt("com.huawei.hms.client.appid");
            appId = Integer.toString(orginalID);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Get appid from meta data exception: " + e.getMessage());
        }
        jsonParams.put("appId", appId);
        jsonParams.put("openid", this.app.getCustomerId());
        jsonParams.put("userId", this.app.getSessionUserId());
        jsonParams.put("accessToken", this.app.getCustomerToken());
        jsonParams.put("mac", macAddress);
        jsonParams.put("clientIp", clientIp);
        jsonParams.put("clientVersion", VersionUtils.getAppVersionName(this));
        jsonParams.put("clientType", "android");
        jsonParams.put("deviceManufact", deviceManufacturer);
        jsonParams.put("clientModel", clientModel);
        jsonParams.put("emuiVersion", emuiVersion);
        jsonParams.put("nickname", this.app.getClientId());
        jsonParams.put("photourl", this.app.getServerUrl());
        jsonParams.put("accountType", accountType);
        jsonParams.put("netstatus", netStatus);
        jsonParams.put("isRetryVersion", "1");

        String jsCmd = "javascript:" + sKeySuffix + "('{" + mapToJsonBody(jsonParams);

        jsCmd += "}')";
        evaluateJs(jsCmd);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attaches the page callback on each resume. A pending update click then triggers the
        // deferred permission request once.
        if (webView != null) {
            webView.setActivityCallback(this);
        }
        if (pendingUpdateClick) {
            checkCompoundPermission(COMPOUND_DEFAULT_REQUEST);
            pendingUpdateClick = false;
        }
    }

    /**
     * Posts the body to the URL through CloudHttpApi and hands the callback its result.
     */
    @Override
    protected void onRetrieveSignKey(String url, String body, WIInterface.OnResultCallback<String> callback) {
        CloudHttpApi.retrieveSignKey(url, body, callback);
    }

    /**
     * Opens a desktop by its sid: its link on the portal page is the one whose machineSid is that
     * sid.
     */
    void openDesktop(final String vmSid) {
        HttpMethod.doGetMethod(serverUrl, new HttpMethod.OnResponseCallback<String>() {
            @Override
            public void onResponse(String page) {
                // The sid is quoted literally, and the lookahead requires the link to end or
                // continue with a delimiter such as & right after it, so sid ab doesn't match
                // machineSid=abc. The page encodes & as &amp;, which is undone before loading.
                Matcher link = Pattern.compile("hwcloud://localhost/[^\"'<>\\s]*machineSid="
                        + Pattern.quote(vmSid) + "(?![^&\"'<>\\s])[^\"'<>\\s]*").matcher(page);
                if (link.find()) {
                    sendSignWithNetworkCheck(link.group().replace("&amp;", "&"));
                } else {
                    Log.w(TAG, "No portal link for the desktop " + vmSid);
                }
            }
        });
    }

    /**
     * Starts the session screen only when the ready instance id equals mInstanceID, telling the
     * page 0 first; HDP v2 parameters use VmWindow. In any other case, if SessionActivity isn't on
     * top, the VM is terminated and 10000 is reported to the page.
     */
    @Override
    protected void onVmReady(HwCloudParam param) {
        Log.i(TAG, "onVmReady begin, mInstanceID: " + mInstanceID);
        boolean sessionStarted = false;
        if (param == null) {
            Log.i(TAG, "onVmReady>>>hwCloudParam == null");
        } else {
            Log.i(TAG, "hwCloudParam.getInstanceID: " + param.getInstanceId());
            if (mInstanceID.equals(param.getInstanceId())) {
                notifyJsConnectError("0", "");
                Intent intent = new Intent(this, VersionUtils.isHdpV2(param)
                        ? com.huawei.ahdp.session.VmWindow.class : SessionActivity.class);
                intent.putExtra("sbc_instance_start", mReVmCnn.getVmInstanceStatus());
                intent.putExtra("back_to_sbc", mIsSBCBackToWI);
                intent.putExtra("cloud_login_mode", mAccessMode);
                intent.putExtra("extra_hw_cloud_param", param);
                // My desktops calls the WI server with the page's server and the signed-in token.
                KmcEncrypter.initEncrypter(getFilesDir().getAbsolutePath());
                intent.putExtra(EXTRA_HW_TOKEN_ID, KmcEncrypter.encrypt(app.getCustomerToken()));
                intent.putExtra("server_url", serverUrl);
                startActivityForResult(intent, REQ_ACTIVITY_SESSION);
                sessionStarted = true;
            }
        }
        if (!sessionStarted && !isActivityOnTop("SessionActivity")) {
            Log.i(TAG, "onVmReady: notifyJsConnectError");
            mReVmCnn.vmTerm();
            notifyJsConnectError("10000", getResources().getString(R.string.msg_connect_failed));
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again whenever focus returns.
        if (hasFocus && mFullScreenUtils != null) {
            mFullScreenUtils.hideStatusOrNavigationBar();
        }
    }

    /**
     * Passes the fixed code as text to the page's getWebVersion, e.g. getWebVersion('78').
     */
    public void getAppVersion() {
        // version code of this build
        int versionCode = 78;
        Log.i(TAG, "getAppVersion appVersionCode: " + versionCode);
        String versionCodeStr = String.valueOf(versionCode);
        this.evaluateJs("javascript:getWebVersion('" + versionCodeStr + "')");
    }

    /**
     * org.json's put removes a key whose value is null, so missing shortcut ids are left out
     * rather than sent as null. A JSONException leaves the empty string.
     */
    public String getAppInfoJson() {
        if (appModel == null) {
            return "";
        }

        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", appModel.getAppId());
            jsonObject.put("productId", appModel.getProductID());
            jsonObject.put("accessToken", this.app.getCustomerToken());
            jsonObject.put("customerId", this.app.getCustomerId());
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            Log.i(TAG, "JSONException: " + e.getMessage());
        }
        return jsonString;
    }

    /**
     * Concatenation turns a null token into the text null; the default value is empty.
     */
    public void sendDeviceToken() {
        LinkedHashMap<String, String> jsonParams = new LinkedHashMap();
        jsonParams.put("deviceToken", "" + deviceToken);
        String jsMethodName = "setDeviceToken";
        String jsCmd = "javascript:" + jsMethodName + "('{" + mapToJsonBody(jsonParams);
        jsCmd += "}')";
        evaluateJs(jsCmd);
    }

    /**
     * Scripts built here run through JsEvaluateTask on the UI thread, where WebView calls must
     * happen.
     */
    private void evaluateJs(String jsCode) {
        runOnUiThread(new JsEvaluateTask(this, jsCode));
    }

    /**
     * Passes a grant to each sub-handler whose whole permission list is among the granted ones:
     * granting storage but not location runs StoragePermissionHandler alone.
     */
    private class CompoundPermissionHandler extends PermissionHandler {
        public CompoundPermissionHandler(ArrayList<PermissionHandler> subHandler) {
            super(subHandler);
        }

        @Override
        public void onGranted() {
            onGranted(mPermissions);
        }

        @Override
        public void onGranted(ArrayList<String> permissionList) {
            if (mSubHandlers != null && permissionList != null && !permissionList.isEmpty()) {
                Log.d(TAG, "CompoundPermissionHandler granted " + Arrays.toString(
                        permissionList.toArray()));
                for (PermissionHandler handler : mSubHandlers) {
                    ArrayList<String> permissions = handler.getPermissions();
                    if (permissions != null && !permissions.isEmpty() && permissionList.containsAll(
                            permissions)) {
                        handler.onGranted();
                    }
                }
            }
        }
    }

    // permission handler detail
    private class StoragePermissionHandler extends PermissionHandler {

        public StoragePermissionHandler() {
            super(storagePermissions);
        }

        @Override
        public void onDenied(Context context, ArrayList<String> permissionList) {
            Toast.makeText(WIActivity.this, getString(R.string.permission_storage_denied),
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Device logging and the timeout config load run only after storage is granted.
         */
        @Override
        public void onGranted() {
            WIActivity.printDeviceInfo(WIActivity.this);
            WIActivity.loadTimeoutConfig(WIActivity.this);
        }
    }

    public class LocationPermissionHandler extends PermissionHandler {
        final WIActivity activity = WIActivity.this;

        LocationPermissionHandler() {
            super(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }

        @Override
        public void onGranted() {
            LocationManager locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            List<String> providers = locationManager.getProviders(true);
            SharedPreferences sharedPreferences = DeviceIdUtils
                    .getPreferences(WIActivity.this, "WIActivityShared");
            int noShowGpsDialog = sharedPreferences
                    .getInt(HDPSettings.Id.ID_GPS_DIALOG.name(), 0);
            // The dialog appears only when neither network nor GPS location is enabled and the
            // user hasn't ticked the do-not-show box, which is stored as ID_GPS_DIALOG 1.
            if (!providers.contains(LocationManager.NETWORK_PROVIDER) && !providers
                    .contains(LocationManager.GPS_PROVIDER) && noShowGpsDialog == 0) {
                LayoutInflater inflater = getLayoutInflater();
                View gpsLayout = inflater.inflate(R.layout.custom_gps_dialog, null);
                AlertDialog gpsDialog = new AlertDialog.Builder(WIActivity.this,
                        android.R.style.Theme_Material_Light_Dialog_Alert).setView(gpsLayout).setCancelable(true)
                        .setTitle(R.string.location_permission_title)
                        .setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE)
                        .setPositiveButton(R.string.go_setting, new LocationSettingsListener(this)).create();
                CheckBox checkBox = (CheckBox) gpsLayout.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences sharedPrefs = DeviceIdUtils
                                .getPreferences(WIActivity.this, "WIActivityShared");
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt(HDPSettings.Id.ID_GPS_DIALOG.name(), isChecked ? 1 : 0);
                        editor.apply();
                    }
                });
                gpsDialog.setCanceledOnTouchOutside(false);

                // Skipped once the activity is finishing.
                if (!isFinishing()) {
                    gpsDialog.show();
                }
            }
        }
    }

    private class CameraPermissionHandler extends PermissionHandler {
        CameraPermissionHandler() {
            super();
        }

        @Override
        public void onDenied(Context context, ArrayList<String> data) {
            Toast.makeText(WIActivity.this, getString(R.string.permission_camera_denied),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGranted() {
            // The photo is written under CloudPC in external storage, named by the current millis
            // plus .jpg. The intent is kept for retrievePath.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String savePath = Environment.getExternalStorageDirectory().getPath()
                    + "/CloudPC";
            String fileName = savePath + "/" + System.currentTimeMillis() + ".jpg";
            Uri fileUri = Uri.fromFile(new File(fileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            pendingCameraIntent = intent;
            if (pendingCameraIntent != null) {
                // A copy goes: Android 11 and later put the media Uri in place of the file: output
                // of the intent that is started (target below 30), and the result reads the file.
                startActivityForResult(new Intent(pendingCameraIntent), CAMERA_PICTURE);
            }
        }
    }

    private class GalleryPermissionHandler extends PermissionHandler {
        GalleryPermissionHandler() {
            super();
        }

        @Override
        public void onDenied(Context context, ArrayList<String> data) {
            Toast.makeText(WIActivity.this, getString(R.string.permission_gallery_denied),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGranted() {
            // Offers any image type through a chooser; the result comes back as SELECT_PICTURE.
            Intent pickImage = new Intent(Intent.ACTION_GET_CONTENT);
            pickImage.setType("image/*");
            Intent chooser = Intent.createChooser(pickImage, null);
            startActivityForResult(chooser, SELECT_PICTURE);
        }
    }

    private class ImagePickerClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                PermissionRequester.checkAndRequest(WIActivity.this, storagePermissions, null, null,
                        new GalleryPermissionHandler());
            } else if (which == 1) {
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                PermissionRequester.checkAndRequest(WIActivity.this, permissions, null, null,
                        new CameraPermissionHandler());
            }
        }
    }

    private class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            clearUploadCallbacks();
        }
    }

    /**
     * Runs after the superclass update. State 1 with status 1 opens the progress dialog, 2 closes
     * it and calls the page's vmLoginCallBack, 3 only hides the back button, 11 reports the error
     * status, and 10 reports the login timeout as 6033.
     */
    @Override
    protected void runStateChangedOnUi(HwCloudParam param, int session, int status, int msg) {
        Log.i(TAG, "runStateChangedOnUi>>>>vmState: " + session + ", vmArg: " + status);
        super.runStateChangedOnUi(param, session, status, msg);
        switch (session) {
            case 1:
                if (status == 1) {
                    progressDialog = ProgressDialog.show(this, "",
                            getString(R.string.progress_retrieving_vm), true);
                }
                break;
            case 2:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                hideBackButton();
                this.runOnUiThread(new JsEvaluateTask(this, "javascript:vmLoginCallBack('')"));
                break;
            case 3:
                hideBackButton();
                break;
            case 11:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                hideBackButton();
                // With sessionErrorShown set, the error goes to the page, and only when
                // SessionActivity isn't on top. Otherwise showResultCodeDialog shows it with the
                // status as the code. The status picks the message, falling back to the generic
                // connect failure.
                if (sessionErrorShown) {
                    int errorId = MessageNotifier.getErrorMessageResId(status);
                    String toastMsg = this.getResources().getString(
                            errorId != 0 ? errorId : R.string.msg_failed_to_connect_vm);
                    if (!isActivityOnTop("SessionActivity")) {
                        notifyJsConnectError(status + "", toastMsg);
                    }
                } else {
                    showResultCodeDialog(R.string.msg_failed_to_connect_vm, status);
                }
                break;
            case 10:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                hideBackButton();
                if (sessionErrorShown) {
                    String toastMsg2 = this.getResources().getString(
                            R.string.msg_vm_login_timeout);
                    if (!isActivityOnTop("SessionActivity")) {
                        notifyJsConnectError("6033", toastMsg2);
                    }
                } else {
                    showResultCodeDialog(R.string.msg_vm_login_timeout, 0);
                }
                break;
            default:
                break;
        }
    }
}
