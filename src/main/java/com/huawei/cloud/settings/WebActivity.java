/*
 * Shows a single page, named by the intent's show_url extra, in a custom WebView, and uses the
 * show_title extra as the screen title. onCreate configures the WebView with JavaScript and DOM
 * storage on, no cache, and file access, content access, geolocation and mixed content off. It
 * then installs WebPageClient and ProgressChromeClient and calls loadPage. loadPage hides the page
 * and error views, shows the progress bar and clears loadFailed. WebPageClient sets that flag on a
 * main-frame error and, when the page finishes, reveals either the page or the error view. The
 * activity finishes at once if the intent or its URL is missing.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.BaseActivity;
import com.huawei.cloud.R;
import com.huawei.cloud.wi.CustomWebView;

/**
 * Web浏览器页面
 */
public class WebActivity extends BaseActivity 
{
    /**
     * Extra keys under which callers pass the URL and title; onCreate reads the same literal
     * strings.
     */
    public static final String SHOW_URL = "show_url";
    public static final String SHOW_TITLE = "show_title";

	/**
	 * 待显示的页面URL
	 */
	String url;

	/**
	 * 浏览器
	 */
	CustomWebView webView;

	/**
	 * 页面加载进度
	 */
	ProgressBar progressBar;

	/**
	 * 出错状态显示布局
	 */
	FrameLayout errorView;

	/**
	 * 状态文字显示
	 */
	TextView statusText;

	/**
	 * 网络管理器
	 */
	ConnectivityManager connectivityManager;

	/**
	 * 页面加载是否失败
	 */
	boolean loadFailed;

	/**
	 * 加载浏览器页面
	 * 
	 * @param url 待加载的页面URL
	 */
    final void loadPage(final String url) 
    {
    	// The progress bar restarts from zero and both result views stay hidden until
    	// WebPageClient decides which one to show.
    	progressBar.setProgress(0);
    	progressBar.setVisibility(View.VISIBLE);
    	for (View v : new View[] { webView, errorView })
    	{
    		v.setVisibility(View.INVISIBLE);
    	}
    	// Cleared before each attempt so an earlier failure does not hide a successful retry;
    	// WebPageClient sets it again on a main-frame error.
    	loadFailed = false;
    	// When the WebView's current URL equals the url field, the page is reloaded; otherwise the
    	// argument is loaded.
    	if (this.url.equals(webView.getUrl()))
    	{
    		webView.reload();
    	}
    	else
    	{
    		webView.loadUrl(url);
    	}
    }

	@Override
    protected void onCreate(final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        setContentView(R.layout.web_activity);
        webView = (CustomWebView)findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // With no HTTP cache, each load and reload fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        errorView = (FrameLayout)findViewById(R.id.error_view);
        statusText = (TextView)findViewById(R.id.network_status_text);
        ((Button)findViewById(R.id.network_settings_button)).setOnClickListener(new OpenSettingsClickListener(this));
        ((Button)findViewById(R.id.retry_button)).setOnClickListener(new NetworkRetryClickListener(this));
        webView.setDefaultFocusHighlightEnabled(false);

        Intent intent = getIntent();
        // The views and listeners are already set up, but finishing here means no load is ever
        // started.
        if(intent == null)
        {
        	finish();
        	return;
        }

        url = intent.getStringExtra("show_url");
        // TextUtils.isEmpty treats null and an empty string alike, so a missing extra also ends
        // the screen.
        if (TextUtils.isEmpty(url))
        {
        	finish();
        	return;
        }
        String mTitle = intent.getStringExtra("show_title");
        if (TextUtils.isEmpty(mTitle))
        {
            // A missing title becomes an empty string, so setTitle shows no text rather than null.
            mTitle = "";
        }
        Log.i("WebAui", "mTitle: " + mTitle);
        setTitle(mTitle);

        loadPage(url);
    }

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) 
	{
        boolean b = CreateHDPOptionsMenu(menu);
        // The menu label depends on which known page is open, matched by exact equality of the
        // whole URL including its query. For the bundled license page, the initial scale is also
        // set to two thirds of the screen density in dpi, so 480 dpi gives 320 and integer
        // division turns 420 into 280.
        if("https://legal.example/cloud-pc/terms.htm?code=CN&language=zh-cn".equals(url))
        {
            this.user_menu_text.setText(R.string.cloud_user_agreement);
        }
        else if("https://legal.example/cloud-pc/privacy-statement.htm?code=CN&language=zh-cn".equals(url))
        {
            this.user_menu_text.setText(R.string.cloud_privacy_statement);
        }
        else if ("file:///android_asset/licenses.html".equals(url))
        {
        	DisplayMetrics dm = getResources().getDisplayMetrics();
        	webView.setInitialScale(dm.densityDpi * 2 / 3);
			this.user_menu_text.setText(R.string.cloud_opensource_license);
    	}

        return b;
    }

    @Override
	protected void onDestroy()
	{
		// Stops any load still in progress before the activity is torn down.
		webView.stopLoading();
		super.onDestroy();
	}
}
