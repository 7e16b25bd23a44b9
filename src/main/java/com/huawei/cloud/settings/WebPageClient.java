/*
 * WebView client for WebActivity. It keeps navigation inside the WebView and records main-frame
 * load errors in the activity's loadFailed flag. When a page finishes, it hides the progress bar
 * and shows either the page or the error view with a network status text. It relies on
 * WebActivity.loadPage clearing loadFailed before each load.
 */
package com.huawei.cloud.settings;

import android.net.Network;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.cloud.R;

/**
 * 网页加载客户端
 */
class WebPageClient extends WebViewClient 
{
	final WebActivity activity;
	
	WebPageClient(final WebActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load the link itself instead of handing it to another
		// app.
		return false;
	}

	@Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) 
    {
        Uri uri =request.getUrl();
        // A request without a URI is reported as handled, so the WebView loads nothing for it.
        if (uri == null) 
            return true;
        String url = uri.toString();
        // Any request that has a URI is loaded inside the WebView.
        return false;
    }

	@Override
	public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
	{
		// This overload also fires for failed subresources; only a failed main page marks the
		// whole page as failed.
		super.onReceivedError(view, request, error);
		if (request != null && request.isForMainFrame())
			activity.loadFailed = true;
	}

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.INVISIBLE);
        // The flag set by onReceivedError decides whether the page or the error view appears; the
        // progress bar is hidden either way.
        if (!activity.loadFailed)
        {
        	activity.webView.setVisibility(View.VISIBLE);
		}
		else
		{
			activity.errorView.setVisibility(View.VISIBLE);
			Network activeNetwork = activity.connectivityManager.getActiveNetwork();
			if (activeNetwork == null)
			{
				activity.statusText.setText(R.string.network_disable);
			}
			else
			{
				activity.statusText.setText(R.string.network_disable);
			}
		}
    }
}
