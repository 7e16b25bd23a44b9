/*
 * Hosts web pages in a WebView set up for this client and lets page JavaScript call native code.
 * The constructors configure the view, set a user agent carrying the system language, expose two
 * bridge objects to scripts as "mobileclient" and "Android", and install an SslWebViewClient, a
 * chrome client for file choosers and a download listener. Almost every bridge and callback method
 * forwards to the CustomWebViewListener given to setListener, and drops the event when none is
 * set. setListener has to be called after construction for the SslWebViewClient to get the
 * listener, because that client is built while m_listener is still null.
 */
package com.huawei.ahdp.wi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.ahdp.preference.SharedPreferenceUtil;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.web.SslWebViewClient;
import com.huawei.ahdp.utils.LocationHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";

    /**
     * Global name that page scripts use to reach ClientServiceSessionMaintainnace.
     */
    private static final String JSFUNC_SERVICE_MAINTAIN = "Android";

    public static final String PHONE_URL = "tel:";

    /**
     * Receives every forwarded page event; it is null until setListener runs, and each forwarding
     * call checks it first.
     */
    private CustomWebViewListener m_listener;

    private WebSettings settings;
    
    private String hwcloud = "hwcloud";
    
    private String mobileclient = "mobileclient";
    
    /**
     * Holds the last text a page passed to showSource; checkJsFunc splits it into function names.
     */
    private String curHtml;
    
    private SslWebViewClient mSslWebViewClient;
    
    /**
     * Static, so one value is shared by all instances; showSource passes it unchanged with every
     * function name it forwards.
     */
    public static String curURL;
    
    /**
     * Callbacks the owner implements to act on page events, bridge calls, file choosers and
     * downloads raised by this view.
     */
    public interface CustomWebViewListener {

        void clearHistory();

        void onJsAlert(WebView view, String url, String message, JsResult result);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> uploadMsg,
                WebChromeClient.FileChooserParams fileChooserParams);

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void onLoadChatBox(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onPageStarted();

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onReceivedSslError(SslErrorHandler handler, SslError error);

        void onLoadHWCLOUD(String url);
        
        void fillbackUserInfo(String username, String password);
        
        void onCallJsFunc(String func, String curURL);
        
        void uploadLoginInfo(String errorcode);
        
        void getOrderID(String orderID);
        
        void regetToken(String errorcode);
        
        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
        
        void scanQRCode();

        void callPhoneWithURL(String phoneNumber);
    }

    public CustomWebView(Context context) {
        super(context);
        initwebview(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initwebview(context);
    }

    /**
     * 初始化WeBView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initwebview(Context context) {
        settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);

        settings.setAppCacheEnabled(true);

        //User-Agent: android_cloudpc;language=en;Mobile;ChatClient;
        String userAgent = "android_cloudpc;language=" + getLanguage() + ";Mobile;ChatClient;";
        settings.setUserAgentString(userAgent);
        
        // Page scripts call InJavaScriptLocalObj through the global name "mobileclient"; on API 17
        // and above only its @JavascriptInterface methods are reachable from script.
        addJavascriptInterface(new InJavaScriptLocalObj(), mobileclient);
        addJavascriptInterface(new ClientServiceSessionMaintainnace(), JSFUNC_SERVICE_MAINTAIN);

        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // File access, file-URL access, content access and geolocation are all turned off, so
        // pages cannot reach local files or content providers through this view.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);
        
        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content, as the WebView decides.
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // m_listener is still null while the constructor runs, so this client starts without a
        // listener; setListener hands it one later.
        mSslWebViewClient = new SslWebViewClient(m_listener,context);
        setWebViewClient(mSslWebViewClient);
        setWebChromeClient(new MyWebChromeClient());

        setDownloadListener(new MyWebViewDownLoadListener());
        
        // Obtains the shared location helper early; the instance is not kept here, and getLocation
        // asks for it again.
        LocationHelper.getInstance(this.getContext());
    }
    
    
    private String getLanguage()
    {
        // Locale.getLanguage gives the ISO language code, so an English locale yields the user
        // agent "android_cloudpc;language=en;Mobile;ChatClient;".
        String sysLanguage = Locale.getDefault().getLanguage();
        
        return sysLanguage;
    }

    /**
     * Bridge object that scripts reach as "mobileclient"; each exported method logs or checks its
     * input and then forwards it to m_listener.
     */
    final class InJavaScriptLocalObj {
        private String[] jsFuncList;

        /**
         * Returns false for a null or empty curHtml; otherwise it stores the ";"-separated pieces
         * in jsFuncList for showSource to loop over.
         */
        private boolean checkJsFunc()
        {
            if(curHtml == null || curHtml.equals(""))
            {
                return false;
            }
            // String.split drops trailing empty pieces, so "a;b;" yields two names, while "a;;b"
            // keeps an empty name between a and b.
            jsFuncList = curHtml.split(";");
            
            return true;
        }
        
        private void callJSfunc(String func, String curURL)
        {
            if(m_listener != null)
            	m_listener.onCallJsFunc(func, curURL);
        }
        
        @JavascriptInterface
        public void showSource(String html)
        {
            // The text is stored in the outer field before any check, so checkJsFunc always works
            // on the latest value.
            curHtml = html;
            if(curHtml == null)
                return;

            if(!checkJsFunc())
                return;
            // Example: html "init;refresh" calls onCallJsFunc("init", curURL) and then
            // onCallJsFunc("refresh", curURL), in that order.
            for(String func : jsFuncList)
                callJSfunc(func, curURL);
        }
        
        @JavascriptInterface
        public void setuserandpwd(String autologin, String username, String password)
        {
            if(autologin == null || username == null || password == null)
                return;
            // Credentials are filled back only when autologin is exactly "1"; any other value, or
            // any null argument, does nothing.
            if(autologin.equals("1"))
            {
                if(m_listener != null)
                	m_listener.fillbackUserInfo(username, password);
            }
        }

        @JavascriptInterface
        public void getLoginInfo(String loginInfo)
        {
            Log.i(TAG,"getLoginInfo state:" + loginInfo);

            if(m_listener != null)
            	m_listener.uploadLoginInfo(loginInfo);
        }

        @JavascriptInterface
        public void doHMSPay(String orderID)
        {
        	// The order id is masked in the log; only the listener receives it.
        	Log.i(TAG,"orderID: *****" );
        	
            if(m_listener != null)
            	m_listener.getOrderID(orderID);
        }
        
        @JavascriptInterface
        public void regetToken(String info)
        {
        	Log.i(TAG,"regetToken state.");
        	
            if(m_listener != null)
            	m_listener.regetToken(info);
        }
        
        @JavascriptInterface
        public void clearHistory()
        {
            Log.i(TAG,"clearHistory");
            
            if(m_listener != null)
                m_listener.clearHistory();
        }
        
        @JavascriptInterface
        public void scanQRCode()
        {
            Log.i(TAG,"scanQRCode");
            
            if(m_listener != null)
                m_listener.scanQRCode();
        }

        @JavascriptInterface
        public String getLocation()
        {
            // Builds a JSON text with "latitude" and "longitude" from the helper's current
            // location.
            LocationHelper locationManager = LocationHelper.getInstance(CustomWebView.this.getContext());
            Location gpsLocation = locationManager.getLocation();
            // The empty string is the answer the page gets when there is no location or building
            // the JSON fails.
            String loc = "";
            if(gpsLocation != null)
            {
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("latitude",gpsLocation.getLatitude());
                    obj.put("longitude",gpsLocation.getLongitude());
                    loc = obj.toString();
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            Log.i(TAG,"getLocation return longitude and latitude : " + loc);
            return loc;
        }
    }

    /**
     * Bridge object that scripts reach as "Android"; it keeps one string for the page in the
     * shared-preferences file named "js", under the key "js".
     */
    final class ClientServiceSessionMaintainnace {
        private static final String SHARE_PREFERENCE_SM_KEY = "js";

        /**
         * commit writes synchronously, so the calling bridge thread waits until the value is
         * saved.
         */
        public final void WriteSharePreFile(String key, String value)
        {
            SharedPreferences.Editor editor = SharedPreferenceUtil.getSharedPreferences(CustomWebView.this.getContext(),SHARE_PREFERENCE_SM_KEY).edit();
            editor.putString(key, value);
            editor.commit();
        }

        private String getSharePreference(String key)
        {
            SharedPreferences sp = SharedPreferenceUtil.getSharedPreferences(CustomWebView.this.getContext(),SHARE_PREFERENCE_SM_KEY);
            // Reads the "js" entry that writeData fills, and returns an empty string when nothing
            // has been stored.
            String token = sp.getString(SHARE_PREFERENCE_SM_KEY, "");
            return token;
        }

        @JavascriptInterface
        public final void writeData(String data)
        {
            // Without a context no preferences can be opened, so the data is dropped.
            if(getContext() == null)
                return;
            WriteSharePreFile(SHARE_PREFERENCE_SM_KEY, data);
        }

        @JavascriptInterface
        public final String giveInformation(String info)
        {
            if(getContext() == null)
            {
                return "";
            }

            // The info argument does not choose the entry; the same stored string comes back for
            // any input.
            return getSharePreference(SHARE_PREFERENCE_SM_KEY);
        }
    }

    /**
     * 设置监听
     */
    public void setListener(CustomWebViewListener listener) {
        // Passes the listener on to the WebViewClient, which was built without one; m_listener
        // then serves the bridges, the chrome client and the download listener.
        if(mSslWebViewClient != null)
            mSslWebViewClient.setListener(listener);
        m_listener = listener;
    }

    /**
     * Forwards each download the page starts to the listener unchanged; nothing is downloaded
     * here.
     */
    class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
        {
            if(m_listener != null)
            	m_listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);

        }

    }

    /**
     * Routes page file-input requests to the listener, which opens a picker and answers through
     * the given callback.
     */
    final class MyWebChromeClient extends WebChromeClient {

        public final void openFileChooser(ValueCallback<Uri> uploadMsg)
        {
            if (m_listener == null) {
                return;
            }

            // This form carries no accept type, so an empty string is passed.
            m_listener.openFileChooserCallBack(uploadMsg,"");

        }

        public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
        {
            if (m_listener == null) {
                return;
            }

            m_listener.openFileChooserCallBack(uploadMsg,acceptType);
        }

        public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
        {
            // The capture hint is dropped; only the accept type reaches the listener.
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams)
        {
            if (m_listener == null) {
                // Returning true tells WebView the request is being handled, even though no
                // listener saw it.
                return true;
            }

            return m_listener.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
        }

    }
}
