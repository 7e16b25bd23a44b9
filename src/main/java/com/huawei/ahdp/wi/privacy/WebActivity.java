/*
 * Loads one page named by the SHOW_URL extra and keeps browsing confined to addresses that begin
 * with it. showPage hides both the WebView and the status view, clears mHasError and starts the
 * load. onReceivedError sets mHasError for main-frame failures. onPageFinished then reveals either
 * the page or the status view with a network message. The retry button goes back through showPage
 * once a network is active.
 */
package com.huawei.ahdp.wi.privacy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.ahdp.BaseActivity;
import com.huawei.cloud.R;

/**
 * Shows SHOW_URL under the SHOW_TITLE title; on a main page load error a status view offers retry and
 * system settings.
 */
public class WebActivity extends BaseActivity {
    private static final String TAG = "WebAui";

    public static final String SHOW_URL = "show_url";
    public static final String SHOW_TITLE = "show_title";

    String mUrl;
    /**
     * Read by onPageFinished to choose between the page and the status view.
     */
    boolean mHasError;
    WebView mWebView;
    ProgressBar mProgressBar;

    private String mTitle;

    FrameLayout mStatusView;
    TextView mInfoView;

    ConnectivityManager mCm;

    private void setupUi() {
        mWebView = findViewById(R.id.web);
        WebSettings settings = mWebView.getSettings();
        // LOAD_NO_CACHE is set only above JELLY_BEAN_MR2, making each load fetch the page from the
        // network rather than a stored copy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);
        // Disallow mixed content on Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // Block navigation to any url outside the requested page.
            private boolean overrideUrlLoading(String url) {
                // Returning true stops the WebView from loading url. A url beginning with mUrl,
                // such as mUrl followed by "#top", is allowed, any other is blocked, and a null
                // url is let through.
                return url != null && !url.startsWith(mUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A main frame error marks the whole page as failed until showPage clears the flag;
                // errors of images, scripts and other subresources are ignored.
                if (request != null && request.isForMainFrame())
                    mHasError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // A request without a Uri is blocked instead of being passed on.
                if (uri == null)
                    return true;
                return overrideUrlLoading(uri.toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also runs for failed loads, so the progress bar is hidden in both cases before
                // one view is shown.
                mProgressBar.setVisibility(View.INVISIBLE);
                if (!mHasError) {
                    mWebView.setVisibility(View.VISIBLE);
                    return;
                }

                mStatusView.setVisibility(View.VISIBLE);
                mCm.getActiveNetwork();
                mInfoView.setText(R.string.network_disconnect);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });

        // Found after the clients are set; the clients use these views only in callbacks, which
        // begin once showPage starts loading.
        mProgressBar = findViewById(R.id.progress);
        mStatusView = findViewById(R.id.status);
        mInfoView = findViewById(R.id.status_info);
        Button setting = findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                // The catch stops a missing settings activity from crashing this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check the network before reloading
                if (mCm.getActiveNetwork() == null)
                    return;
                showPage(mUrl);
            }
        });
    }

    final void showPage(String url) {
        // Both views stay hidden until onPageFinished reveals one, so no stale page or error shows
        // while loading.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);

        View[] list = { mWebView, mStatusView };
        for (View v : list) {
            v.setVisibility(View.INVISIBLE);
        }

        // Cleared before loading so that only errors from this load decide what onPageFinished
        // shows.
        mHasError = false;
        // Reloads when the WebView already shows mUrl; otherwise loads url, which every caller
        // here passes as mUrl.
        if (mUrl.equals(mWebView.getUrl()))
            mWebView.reload();
        else
            mWebView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        setContentView(R.layout.activity_web);
        setupUi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.setDefaultFocusHighlightEnabled(false);
        }

        // Without an intent or a non-empty SHOW_URL there is nothing to show, and showPage needs
        // mUrl set, so the activity finishes early.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mUrl = intent.getStringExtra(SHOW_URL);
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        mTitle = intent.getStringExtra(SHOW_TITLE);
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "";
        }
        setTitle(mTitle);

        showPage(mUrl);
    }

    @Override
    protected void onDestroy() {
        // Stops any load still in progress before the base class tears the activity down.
        mWebView.stopLoading();
        super.onDestroy();
    }
}
