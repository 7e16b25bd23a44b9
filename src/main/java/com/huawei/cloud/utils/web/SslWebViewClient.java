/*
 * Routes a WebView's page events, SSL errors and link clicks to a callback that every handler
 * casts to WIActivity, so the callback must be that activity type or null. After each page
 * finishes, file, content and geolocation access are switched off and a script passes the page's
 * hint text back through the mobileclient bridge. SSL errors are first re-checked through
 * SSLSocketFactoryEx; only a passing check proceeds, and otherwise the activity decides or the
 * load is cancelled. Links are dispatched by prefix: hwcloud to the activity's signing path, tel
 * to a dialog, and the rest to the same view or a second view.
 */
package com.huawei.cloud.utils.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.cloud.wi.CustomWebView;
import com.huawei.cloud.wi.WIActivity;
import common.util.text.builder.ErrorLogUtil;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;

public class SslWebViewClient extends WebViewClient {
    private static final java.lang.String TAG = "SslWebViewClient";
    /**
     * A URL counts as trusted only when its host is the first string and it contains the other
     * two, compared case-insensitively.
     */
    private final java.lang.String[] trustedHosts = {"robortim.vmall.com", "live800", "chatClient"};
    /**
     * Cast to WIActivity wherever it is used; when null, all forwarding stops, SSL errors that
     * reach the final step are cancelled and tel links are ignored.
     */
    private CustomWebView.ActivityCallback activity;
    /**
     * Only used to obtain the SSLSocketFactoryEx instance for SSL error checks.
     */
    private Context context;

    public SslWebViewClient(CustomWebView.ActivityCallback activityCallback, Context context) {
        this.activity = activityCallback;
        this.context = context;
    }

    /**
     * Rebuilds a java.security certificate from the platform SslCertificate by saving its state to
     * a Bundle and parsing the bytes stored under "x509-certificate"; returns null when the bundle
     * lacks those bytes or parsing throws, logging the failure instead of rethrowing.
     */
    private java.security.cert.Certificate toX509Certificate(SslCertificate certificate) {
        Bundle bundle = SslCertificate.saveState(certificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null) {
            Log.e(TAG, "bundle.getByteArray return null");
            return null;
        }

        java.security.cert.Certificate x509Certificate = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            java.security.cert.Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
            x509Certificate = cert;
        } catch (CertificateException e) {
            Log.w(TAG, ErrorLogUtil.newBuilder("getX509Certificate CertificateException: ").append(e.getMessage()).toString());
        } catch (Exception e) {
            ErrorLogUtil.logException(e, ErrorLogUtil.newBuilder("getX509Certificate Exception: "), TAG);
        }
        return x509Certificate;
    }

    /**
     * Replaces the callback; passing null stops forwarding to the activity.
     */
    public void setActivity(CustomWebView.ActivityCallback activityCallback) {
        this.activity = activityCallback;
    }

    @Override
    public void onPageFinished(WebView view, java.lang.String url) {
        super.onPageFinished(view, url);
        // Restricts the view once a page has loaded; the script then passes the inner HTML of the
        // element with id mobilehint to window.mobileclient.showSource, or an empty string when
        // the page has no such element.
        view.getSettings().setAllowFileAccess(false);
        view.getSettings().setGeolocationEnabled(false);
        view.getSettings().setAllowContentAccess(false);
        view.getSettings().setAllowFileAccessFromFileURLs(false);
        view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 使用loadUrl()时，会继续执行JS脚本，此时执行了mobileclient中的showSource接口 //NOSONAR
        view.loadUrl("javascript:window.mobileclient.showSource("
                + "null == document.getElementById('mobilehint')"
                + "?'':document.getElementById('mobilehint').innerHTML)");
        // Forwarded after the script is queued, so the activity handles a page whose settings are
        // already restricted.
        if (this.activity != null) {
            ((WIActivity) activity).onPageFinishedHandler(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, java.lang.String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Stored in a static field of CustomWebView, so the last started URL is shared by every
        // instance.
        CustomWebView.defaultCallbackName = url;
        if (this.activity != null) {
            // Marks the activity's idling resource as not idle while the page loads; skipped when
            // the activity has none.
            BaseActivity baseActivity = (WIActivity) activity;
            Log.i("WIActivity", "onPageStarted begin.");
            BaseActivity.SimpleIdlingResource idlingResource = baseActivity.mIdlingResource;
            if (idlingResource != null) {
                idlingResource.setIdle(false);
            }
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, java.lang.String description, java.lang.String failingUrl) {
        // Without a callback the load error is dropped.
        if (this.activity != null) {
            ((WIActivity) activity).onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Decision order: a successful performSSLCheck proceeds and returns at once. A missing
     * SSLSocketFactoryEx hands the error to the default WebViewClient handling, and an exception
     * cancels the handler. In both of those cases, and when the check simply fails, control still
     * reaches the final step, which gives the handler and error to the activity or cancels when
     * there is no callback.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.v(TAG, "onReceivedSslError, error: " + error);
        // handle external cert verify fail.
        boolean checkSuccess = false;
        try {
            // The server certificate is checked on its own as a one-element chain, with null as
            // the second argument.
            X509Certificate x509Certificate = (X509Certificate) toX509Certificate(error.getCertificate());
            SSLSocketFactoryEx instance = SSLSocketFactoryEx.getInstance(context);
            if (instance != null) {
                Log.v(TAG, "onReceivedSslError performSSLCheck start");
                checkSuccess = instance.performSSLCheck(new X509Certificate[] {x509Certificate}, null);
            } else {
                super.onReceivedSslError(view, handler, error);
            }

            if (checkSuccess) {
                Log.v(TAG, "onReceivedSslError performSSLCheck success");
                handler.proceed();
                return;
            }
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException
                | NoSuchProviderException | SignatureException e) {
            // Security exceptions are logged with their type and message, while the general catch
            // below logs only the message.
            Log.e(TAG, ErrorLogUtil.newBuilder("onReceivedSslError: ").append(e.toString()).toString());
            handler.cancel();
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, ErrorLogUtil.newBuilder("onReceivedSslError Exception2: ").append(e.getMessage()).toString());
            handler.cancel();
            e.printStackTrace();
        }

        if (this.activity != null) {
            ((WIActivity) activity).onReceivedSslError(handler, error);
        } else {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, java.lang.String url) {
        Log.i(TAG, "shouldOverrideUrlLoading begin");
        // A case-sensitive prefix check with no colon, so any URL text beginning with "hwcloud"
        // takes this branch.
        if (url.startsWith("hwcloud")) {
            if (this.activity != null) {
                ((WIActivity) this.activity).sendSignWithNetworkCheck(url);
            } else {
                // Same restrictions as in onPageFinished, applied before the hwcloud URL is loaded
                // directly in this view.
                view.getSettings().setAllowFileAccess(false);
                view.getSettings().setGeolocationEnabled(false);
                view.getSettings().setAllowContentAccess(false);
                view.getSettings().setAllowFileAccessFromFileURLs(false);
                view.getSettings().setAllowUniversalAccessFromFileURLs(false);
                view.loadUrl(url); //NOSONAR
            }
        } else if (url.startsWith("tel:")) {
            // Without a callback a tel link is neither shown nor loaded.
            if (this.activity != null) {
                ((WIActivity) this.activity).showTelDialog(url);
            }
        } else {
            // The first entry is the host; each other entry must appear in the URL.
            boolean isTrustedHost = trustedHosts[0].equalsIgnoreCase(Uri.parse(url).getHost());
            // Starts at 1 because entry 0 was already compared with the host; each remaining entry
            // must be a substring of the lowercased URL, so a URL on the right host without
            // "chatClient" stays untrusted, and a URL whose parsed host is null never matches.
            for (int index = 1; index < trustedHosts.length; index++) {
                isTrustedHost &= url.toLowerCase().contains(trustedHosts[index].toLowerCase());
            }
            // A trusted URL opens in a second web view; an untrusted one, or any URL without a
            // callback, loads in the current view.
            if (isTrustedHost && this.activity != null) {
                ((WIActivity) this.activity).showSecondWebView(view, url);
                return true;
            }
            view.loadUrl(url); //NOSONAR
        }
        return true;
    }
}
