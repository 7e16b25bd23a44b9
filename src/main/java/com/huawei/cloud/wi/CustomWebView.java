/*
 * Sets up a WebView for the web portal and bridges its scripts to the hosting WIActivity. The
 * constructor fixes the settings and user agent, registers JsBridge under the name "mobileclient"
 * and an empty object under "Android", and installs an SslWebViewClient, a ChromeClient and a
 * download handler. Most bridge methods log and then forward to activityCallback cast to
 * WIActivity, and do nothing while no callback is set. setActivityCallback has to be called after
 * construction, because the constructor hands the client a callback that is still null. showSource
 * stores pageSource, which checkJsFunc later reads.
 */
package com.huawei.cloud.wi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.utils.GpsUtils;
import com.huawei.cloud.utils.web.SslWebViewClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的WebView
 * 主要进行各种系统设置和js注入
 */
public class CustomWebView extends WebView {
    // 接口，转发WIActivity的回调，实现解耦
    public interface ActivityCallback {
    }

    // 以Android为名注入页面的空js对象
    private class AndroidJsStub {
    }

    // js注入的接口名称
    private String jsInterfaceName = "mobileclient";
    // Web的通用设置
    private WebSettings settings;
    // showSource中调用js函数时传入的参数
    public static String defaultCallbackName;
    // 私有的接口转发
    private ActivityCallback activityCallback;
    // 自定义的WebViewClient
    private SslWebViewClient webViewClient;
    // 页面通过showSource传入的js函数列表，以分号分隔
    private String pageSource;

    /**
     * 下载时交给外部应用打开下载链接
     */
    private class DownloadHandler implements DownloadListener {
        /**
         * Downloads are never saved by the WebView itself: the URL is passed to whichever app
         * handles ACTION_VIEW for it. activityCallback has to be a WIActivity for the cast to
         * succeed.
         */
        @Override
        public void onDownloadStart(String uri, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            if (activityCallback != null) {
                Activity activity = (WIActivity) activityCallback;
                Uri downloadUri = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(downloadUri);
                // The resolveActivity check means that when no installed app can open the link,
                // nothing is started and the download is silently skipped, rather than
                // startActivity throwing.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * 处理控制台消息和文件选择
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }


        /**
         * Returns true in both branches, which tells the WebView the request has been taken over;
         * WIActivity receives filePathCallback and is the one that reports the chosen Uris.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (activityCallback == null) {
                return true;
            }
            ((WIActivity) activityCallback).onFileChooserOpen(webView, filePathCallback, fileChooserParams);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (activityCallback == null) {
                return;
            }
            ((WIActivity) activityCallback).onShowFileChooser(uploadMsg, acceptType);
        }


        /**
         * An empty accept type is passed when the caller gives none.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


        /**
         * The capture hint is dropped; only the accept type is forwarded.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }


    /**
     * 设置当前页面关联的Activity
     *
     * @param callback 回调接口
     */
    public void setActivityCallback(ActivityCallback callback) {
        // The constructor created the SslWebViewClient with a null callback, so the client
        // receives the new callback here as well as this view.
        if (webViewClient != null) {
            webViewClient.setActivity(callback);
        }
        this.activityCallback = callback;
    }

    /**
     * Web中的一切Js转发接口
     */
    private final class JsBridge {
        // 当前web页面加载的js函数支持列表
        private String[] jsFuncList;

        /**
         * 保留的接口，不做处理
         *
         * @param username   用户名
         * @param password   密码
         * @param product_id 产品ID
         */
        @JavascriptInterface
        public void setuserandpwd(String username, String password, String product_id) {
        }

        /**
         * 调用网页上的javascript函数
         *
         * @param function 函数名称
         * @param arg      参数
         */
        @JavascriptInterface
        public void callJSfunc(String function, String arg) {
            // Forwards the name and argument to WIActivity.handleJsCall, the same path showSource
            // uses for each function in its list.
            if (activityCallback != null) {
                ((WIActivity) activityCallback).handleJsCall(function, arg);
            }
        }

        /**
         * 检查Js的函数
         *
         * @return 是否已有js函数列表
         */
        @JavascriptInterface
        public boolean checkJsFunc() {
            // Returns false while showSource has not stored a non-empty list. Otherwise it
            // rebuilds jsFuncList as a side effect; String.split drops trailing empty parts, so
            // "a;b;" gives ["a", "b"].
            if (pageSource == null || pageSource.equals("")) {
                return false;
            }
            jsFuncList = pageSource.split(";");
            return true;
        }

        /**
         * 添加云应用快捷方式，当前只记录日志
         *
         * @param appName    应用名
         * @param appId      应用ID
         * @param compType   类型
         * @param productId  产品ID
         */
        @JavascriptInterface
        public void addCloudAppShortCut(String appName, String appId, String compType, String productId) {
            // Only logs; nothing is forwarded to the activity, even when one is attached.
            com.huawei.ahdp.utils.Log.i("CustomWebView", "addCloudAppShortCut begin.");
            if (activityCallback != null) {
                com.huawei.ahdp.utils.Log.i("WIActivity", "Begin add cloudapp short cut. appName=" + appName
                        + ", appID=" + appId + ", productID=" + productId);
            }
        }

        /**
         * 检测应用是否需要升级
         */
        @JavascriptInterface
        public void checkUpdate() {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "checkUpdate.");
            if (activityCallback != null) {
                ((WIActivity) activityCallback).checkAppUpdate(true);
            }
        }

        /**
         * clear history
         */
        @JavascriptInterface
        public void clearHistory() {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "clearHistory");
            if (activityCallback != null) {
                ((WIActivity) activityCallback).sendClearHistoryMessage();
            }
        }

        /**
         * close the cloudApp window
         */
        @JavascriptInterface
        public void closeCloudAppWindow() {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "closeCloudAppWindow begin.");
            if (activityCallback != null) {
                ((WIActivity) activityCallback).exitPage();
            }
        }

        /**
         * 进行HMS支付
         *
         * @param orderStr json串
         */
        @JavascriptInterface
        public void doHMSPay(String orderStr) {
            // The order string is masked in the log and passed whole to setPayOrderId.
            com.huawei.ahdp.utils.Log.i("CustomWebView", "orderID: *****");
            if (activityCallback != null) {
                ((WIActivity) activityCallback).setPayOrderId(orderStr);
            }
        }

        /**
         * get app version
         */
        @JavascriptInterface
        public void getAppVersion() {
            // Returns nothing to the page; any reply has to come from WIActivity.getAppVersion.
            com.huawei.ahdp.utils.Log.i("CustomWebView", "getAppVersion");
            if (activityCallback != null) {
                ((WIActivity) activityCallback).getAppVersion();
            }
        }

        /**
         * 获取云应用的登录信息
         *
         * @return 登录信息字符串，没有关联的Activity时返回空串
         */
        @JavascriptInterface
        public String getCloudAppLoginInfo() {
            // The activity's JSON string is returned straight to the calling script; with no
            // activity attached, the script gets an empty string.
            com.huawei.ahdp.utils.Log.i("CustomWebView", "getCloudAppLoginInfo begin.");
            if (activityCallback != null) {
                return ((WIActivity) activityCallback).getAppInfoJson();
            }
            return "";
        }

        /**
         * 获取Push服务的token
         */
        @JavascriptInterface
        public void getDeviceToken() {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "getDeviceToken.");
            if (activityCallback != null) {
                ((WIActivity) activityCallback).sendDeviceToken();
            }
        }

        /**
         * 获取经纬度
         *
         * @return 返回当前的经纬度json串
         */
        @JavascriptInterface
        public String getLocation() {
            // Latitude and longitude from the config file take priority over GPS. If both are
            // non-empty and parse, for example "31.2" and "121.5", the GPS fix is ignored and the
            // result is {"latitude":31.2,"longitude":121.5}.
            String configPath = ConfigFileUtils.CONFIG_PATH;
            String locationLatitudeStr = ConfigFileUtils.getConfigValue(configPath, "latitude");
            String locationLongitudeStr = ConfigFileUtils.getConfigValue(configPath, "longitude");
            com.huawei.ahdp.utils.Log.i("CustomWebView", "locationLatitudeStr:"
                    + locationLatitudeStr + ", locationLongitudeStr:" + locationLongitudeStr);
            double locationLatitude = 0;
            double locationLongitude = 0;
            boolean isGetConsoleLocation = false;
            if (!TextUtils.isEmpty(locationLatitudeStr) && !TextUtils.isEmpty(locationLongitudeStr)) {
                try {
                    locationLatitude = Double.valueOf(locationLatitudeStr);
                    locationLongitude = Double.valueOf(locationLongitudeStr);
                    isGetConsoleLocation = true;
                } catch (Exception e) {
                    com.huawei.ahdp.utils.Log.e("CustomWebView", "Double.valueOf Exception: " + e);
                }
            }

            // The GPS fix is fetched even when config values were found; it is only read in the
            // fallback case.
            GpsUtils gpsUtil = GpsUtils.getInstance(getContext());
            Location location = gpsUtil.getLastLocation();
            // No config values and no last known fix gives the page an empty string instead of
            // JSON.
            if (location == null && !isGetConsoleLocation) {
                return "";
            }
            if (!isGetConsoleLocation) {
                locationLatitude = location.getLatitude();
                locationLongitude = location.getLongitude();
            }
            String localeString = "";
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("latitude", locationLatitude);
                jsonObj.put("longitude", locationLongitude);
                localeString = jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            com.huawei.ahdp.utils.Log.i("CustomWebView", "getLocation return longitude and latitude : locationLatitude: "
                    + locationLatitude + ", locationLongitude: " + locationLongitude);
            return localeString;
        }

        /**
         * 获取登录状态
         *
         * @param state 登录状态
         */
        @JavascriptInterface
        public void getLoginInfo(String state) {
            com.huawei.ahdp.utils.Log.e("CustomWebView", "getLoginInfo state:" + state);
            // The state string is passed to notifyJsLoginStatus unchanged.
            if (activityCallback != null) {
                ((WIActivity) activityCallback).notifyJsLoginStatus(state);
            }
        }

        /**
         * 网络质量检测，参数为空时使用默认值
         *
         * @param dataPackSizeString String
         * @param pingTimesString    String
         * @param timeOutString      String
         * @param periodString       String
         * @param wosInfoString      String
         */
        @JavascriptInterface
        public void getNetQualityInfo(String dataPackSizeString, String pingTimesString, String timeOutString,
                                      String periodString, String wosInfoString) {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "getNetQualityInfo.");
            // Empty or null arguments are replaced by the string defaults 32, 3, 500 and 100. An
            // empty target falls back to the configured server URL.
            if (activityCallback != null) {
                WIActivity activity = (WIActivity) activityCallback;
                String dataPackSize = TextUtils.isEmpty(dataPackSizeString) ? "32" : dataPackSizeString;
                String pingTimes = TextUtils.isEmpty(pingTimesString) ? "3" : pingTimesString;
                String timeOut = TextUtils.isEmpty(timeOutString) ? "500" : timeOutString;
                String period = TextUtils.isEmpty(periodString) ? "100" : periodString;
                if (TextUtils.isEmpty(wosInfoString)) {
                    wosInfoString = ConfigFileUtils.getServerUrl();
                }
                // 去掉协议头，只保留地址
                String host = wosInfoString.startsWith("https://") ? wosInfoString.substring(8)
                        : wosInfoString.startsWith("http://") ? wosInfoString.substring(7) : wosInfoString;
                // The test runs on its own thread, so this bridge call returns at once.
                new PingTestThread(activity, dataPackSize, pingTimes, timeOut, period, host).start();
            }
        }

        /**
         * session creation failed, click retry hint button, back to home fragment.
         */
        @JavascriptInterface
        public void notifyRetryVersion() {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "notifyRetryVersion");
            // Forwards to markSessionErrorShown; no argument is involved.
            if (activityCallback != null) {
                ((WIActivity) activityCallback).markSessionErrorShown();
            }
        }

        /**
         * regetToken string
         *
         * @param regetToken String
         */
        @JavascriptInterface
        public void regetToken(String regetToken) {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "regetToken state.");
            // The string is passed to onRegetTokenRequested unchanged; only a fixed message is
            // logged.
            if (activityCallback != null) {
                ((WIActivity) activityCallback).onRegetTokenRequested(regetToken);
            }
        }

        /**
         * JS调起二维码扫描
         */
        @JavascriptInterface
        public void scanQRCode() {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "scanQRCode");
            if (activityCallback != null) {
                WIActivity activity = (WIActivity) activityCallback;
                com.huawei.ahdp.utils.Log.i("WIActivity", "Begin Scan QR Code.");
                // The integrator is bound to WIActivity, so the scan starts CustomCaptureActivity
                // with only QR_CODE enabled and a 20000 ms timeout, and the result comes back
                // through that activity's result callback.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setCaptureActivity(CustomCaptureActivity.class);
                integrator.setDesiredBarcodeFormats("QR_CODE");
                integrator.setTimeout(20000L);
                integrator.initiateScan();
            }
        }

        /**
         * web activity loading visibility
         *
         * @param loadingVisibility visibility of the loading layout
         */
        @JavascriptInterface
        public void showAppLoading(String loadingVisibility) {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "showAppLoading");
            if (activityCallback != null) {
                final WIActivity activity = (WIActivity) activityCallback;
                // JavascriptInterface methods run on a WebView background thread, so the
                // loading-layout change is posted to the UI thread.
                activity.runOnUiThread(() -> activity.setLoadingVisible(loadingVisibility));
            }
        }

        /**
         * 接收页面的js函数列表，并逐个调用
         *
         * @param source String
         */
        @JavascriptInterface
        public void showSource(String source) {
            // The source is stored even when it is empty, so a later checkJsFunc returns false. A
            // non-empty source such as "init;refresh" leads to handleJsCall("init",
            // defaultCallbackName) and then handleJsCall("refresh", defaultCallbackName), using
            // whatever the shared static field holds at that moment.
            pageSource = source;
            if (TextUtils.isEmpty(pageSource)) {
                return;
            }
            jsFuncList = pageSource.split(";");
            if (activityCallback == null) {
                return;
            }
            for (String jsFunction : jsFuncList) {
                ((WIActivity) activityCallback).handleJsCall(jsFunction, defaultCallbackName);
            }
        }

        /**
         * web start BrowserActivity
         *
         * @param url url address string
         */
        @JavascriptInterface
        public void startBrowserActivity(String url) {
            com.huawei.ahdp.utils.Log.i("CustomWebView", "startBrowserActivity begin.");
            if (activityCallback != null) {
                Activity activity = (WIActivity) activityCallback;
                com.huawei.ahdp.utils.Log.i("WIActivity", "startBrowserActivity, url: " + url);
                // Uri.parse does not validate the string; a failure to start an activity for it,
                // including when no app handles the URI, is caught and logged.
                try {
                    Uri uri = Uri.parse(url);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    com.huawei.ahdp.utils.Log.e("WIActivity", "Start browser failed! Exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.i("CustomWebView", "initWebview begin.");
        settings = this.getSettings();
        // Scripts must be enabled for the pages to reach the bridges added below.
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        // This is overridden to true further down; the later call is the one in effect.
        settings.setLoadWithOverviewMode(false);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        // UserAgent中带上系统语言
        String useragent = "android_cloudpc;"
                + "language=" + Locale.getDefault().getLanguage() + ";Mobile;ChatClient;";
        // The default user agent is replaced entirely; with an English locale it reads
        // android_cloudpc;language=en;Mobile;ChatClient;.
        settings.setUserAgentString(useragent);
        // The page sees this object as window.mobileclient; only its @JavascriptInterface methods
        // can be called from script.
        addJavascriptInterface(new JsBridge(), jsInterfaceName);
        // AndroidJsStub declares no methods, so window.Android exists but has nothing to call.
        addJavascriptInterface(new AndroidJsStub(), "Android");
        settings.setDomStorageEnabled(true);

        // 扩大比例的缩放
        settings.setLoadWithOverviewMode(true);
        // 禁止访问文件
        settings.setAllowFileAccess(false);
        // 禁止file URL访问其他文件
        settings.setAllowFileAccessFromFileURLs(false);


        //防止定位信息泄露
        settings.setGeolocationEnabled(false);

        //防止任意文件读取
        settings.setAllowContentAccess(false);

        //禁止加载混合内容，不允许https网站里展示http内容
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 自定义网页加载的WebView回调类
        webViewClient = new SslWebViewClient(activityCallback, context);
        // activityCallback is still null at this point; setActivityCallback passes the real
        // callback to this client later.
        setWebViewClient(webViewClient);

        setWebChromeClient(new ChromeClient());
        setDownloadListener(new DownloadHandler());

        // 初始化定位工具，提供经纬度给web调用
        GpsUtils.getInstance(getContext());
    }

}
