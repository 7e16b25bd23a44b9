/*
 * Runs blocking HTTP and HTTPS requests, either directly or on a new thread per call whose
 * callback gets the result on that same thread. Each request goes through openConnection, which
 * resets the process-wide SSL socket factory and hostname verifier, sets timeouts and headers,
 * writes any POST body and records the connection so httpCancelRequest can cut it off. get retries
 * failures within a 20-second window and reports errors as small JSON, while post and
 * postToLoginWindows turn chosen status codes into marker strings. getVerifyCode returns the open
 * response stream, verifyVagCer uses its own socket factory, and readBody decodes bodies as UTF-8.
 */
package com.huawei.ahdp.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.model.HDPSettings;
import common.util.text.builder.ErrorLogUtil;

/**
 * 做http请求的方法类，采取异步提交的方式，请求完毕后通过OnResponseCallback回调将请求结果以字符串方式返回
 */
public class HttpMethod {

    /* log tag */
    private static final String TAG = "HttpMethod";

    /**
     * Returned by post in place of a body when the server answers 400.
     */
    public static final String RESPONSE_ACCESSTOKEN_TIMEOUT = "responseCode:400";

    /**
     * resultDesc that get reports when its last failure was a socket timeout.
     */
    public static final String HTTP_RESPONSE_TIMEOUT = "time_out";

    /**
     * resultDesc that get reports after a non-timeout I/O failure.
     */
    public static final String HTTP_RESPONSE_EXCEPTION = "IOException";

    public static final String HTTP_RESPONSE_CANCEL = "http_cancel";

    /**
     * resultDesc that get reports after an SSL failure.
     */
    public static final String HTTP_RESPONSE_SSL_ERROR = "ssl_error";

    /**
     * Most recently opened connection, written under the class lock in openConnection and taken by
     * httpCancelRequest; when requests run in parallel only the latest one is held.
     */
    private static HttpURLConnection currentConnection;

    /**
     * Captured once when the class loads, before openConnection installs its own default verifier,
     * so the wrapper there delegates to the platform's verifier and not to an earlier wrapper.
     */
    static final HostnameVerifier SYSTEM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    public static void doGetMethod(final String _url, final OnResponseCallback<String> callback) {

        // A new thread per call; the callback runs on that background thread, so callers that
        // touch views have to switch threads themselves.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // 执行http访问
                String result = get(_url);

                // 回调
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

        });
        thread.start();
    }

    /**
     * 获取验证码图片
     */
    public static void doGetVerifyCodeMethod(final String _url,
                                             final OnResponseCallback<InputStream> callback) {
        // The callback receives a stream still tied to an open connection, or null on failure; see
        // getVerifyCode.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 执行http访问
                InputStream result = getVerifyCode(_url);

                // 回调
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

        });
        thread.start();
    }

    public static void doPostMethod(final String _url, final String parms,
                                    final OnResponseCallback<String> callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 执行http访问
                String result = post(_url, parms);

                // 回调
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

        });
        thread.start();

    }

    public static void doPostToLoginWindowsMethod(final String _url, final String parms,
                                                  final OnResponseCallback<String> callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 执行http访问
                String result = postToLoginWindows(_url, parms);

                // 回调
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

        });
        thread.start();

    }

    public static void doVerityMethod(final String _url, final OnResponseCallback<String> callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 执行http访问
                boolean result = verifyVagCer(_url);

                // 回调
                if (callback != null) {
                    // The boolean outcome becomes "OK" on success and an empty string otherwise.
                    callback.onResponse(result ? "OK" : "");
                }
            }

        });
        thread.start();
    }

    public static String get(String url) {

        // Returns the body text whenever the response stream can be read; an empty URL or a null
        // from openConnection gives "", and other failures give a JSON string built after the
        // loop.
        String resultString = "";
        long beginGetTime = System.currentTimeMillis();

        String httpFailMsg = "";
        int statusCode = 0;
        int errCount = 0;

        if (TextUtils.isEmpty(url)) {
            return resultString;
        }

        // Each pass opens a fresh connection; a socket timeout always leads to another pass, while
        // SSL and other I/O errors loop again only for the getServerInfos URL.
        while (true) {
            HttpURLConnection connection = openConnection(url, "GET", null, null);

            if (null == connection) {
                return resultString;
            }

            try {

                statusCode = connection.getResponseCode();
                // Monitor-status polls are left out of the info log.
                if (!url.contains("/services/monitor/monitorStatus")) {
                    Log.i(TAG, "GET url=" + url + ", getStatusCode=" + statusCode);
                }
                // HttpURLConnection throws from getInputStream for statuses of 400 and above, so
                // such replies end up in the IOException branch below with statusCode already set.
                resultString = readBody(connection);
                return resultString;
            }
            // 捕获连接超时异常
            catch (SocketTimeoutException e) {
                Log.e(TAG,
                        ErrorLogUtil.newBuilder("get SocketTimeoutException: ").append(e
                                .getMessage()).toString());
                // 请求超时
                httpFailMsg = HTTP_RESPONSE_TIMEOUT;
            }
            catch (SSLException e) {
                // errCount limits logging to ten lines per call, which matters in the
                // getServerInfos retry loop.
                errCount++;
                if (errCount <= 10) {
                    Log.e(TAG, ErrorLogUtil.newBuilder("get SSLException: ").append(e
                            .getMessage()).toString());
                }
                httpFailMsg = HTTP_RESPONSE_SSL_ERROR;
                // 仅getServerInfos请求出错后重试
                if (!url.contains("/services/api/monitor/getServerInfos")) {
                    break;
                }
            }
            catch (IOException ex) {
                errCount++;
                if (errCount <= 10) {
                    Log.e(TAG, ErrorLogUtil.newBuilder("get IOException: ").append(ex
                            .getMessage()).toString());
                }
                httpFailMsg = HTTP_RESPONSE_EXCEPTION;
                // 仅getServerInfos请求出错后重试
                if (!url.contains("/services/api/monitor/getServerInfos")) {
                    break;
                }
            }
            finally {
                // Runs on every pass, including the successful return above.
                connection.disconnect();
            }
            long endGetTime = System.currentTimeMillis();
            // Retries every 200 ms while under 20000 ms have passed since the first attempt; e.g.
            // a failure found at 19.9 s sleeps and tries again, one at 20 s ends the loop, and
            // because one attempt can block for its own connect and read timeouts the total can
            // run well past 20 s.
            if (endGetTime - beginGetTime < 20000) {
                try {
                    // 若连接错误，则进行重连
                    Thread.sleep(200);
                }
                catch (InterruptedException e1) {
                    // 异常无视掉
                }
            }
            else {
                Log.e(TAG, "Failed to connect to " + url);
                break;
            }
        }
        // HTTP错误
        try {
            JSONObject object = new JSONObject();
            // Only a 404 keeps its own code; e.g. a 404 reply gives
            // {"resultCode":404,"resultDesc":"IOException"}, while attempts that all time out
            // before any status give resultCode -1 with resultDesc time_out.
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                object.put("resultCode", statusCode);
            }
            else {
                object.put("resultCode", -1);
            }
            object.put("resultDesc", httpFailMsg);
            resultString = object.toString();
        }
        catch (JSONException e) {
            resultString = "";
            Log.i(TAG, "GET " + url + " failed! resultDesc: " + httpFailMsg);
        }
        return resultString;
    }

    // GET请求，返回输入流信息
    public static InputStream getVerifyCode(String url) {
        HttpURLConnection connection = openConnection(url, "GET", null, null);
        if (null == connection) {
            return null;
        }

        try {
            int statusCode = connection.getResponseCode();
            Log.i(TAG, "get url=" + url + ", getStatusCode=" + statusCode);

            // On a 2xx status the live stream is returned and the connection stays open for the
            // caller to read and close; any other status or an I/O error gives null.
            if (HttpURLConnection.HTTP_OK <= statusCode && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                return connection.getInputStream();
            }
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    // POST请求
    public static String post(String url, String param) {

        // Returns the body for statuses other than 400 that read cleanly; 400 gives the token
        // marker without reading the body, and other error statuses make readBody throw, which is
        // logged and leaves "".
        String resultString = "";

        // JSON in both directions; openConnection sends param as UTF-8 bytes.
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Accept", "application/json");
        headMap.put("Content-type", "application/json");

        HttpURLConnection connection = openConnection(url, "POST", headMap, param);

        if (null == connection) {
            return resultString;
        }

        int statusCode;
        try {
            statusCode = connection.getResponseCode();
            Log.i(TAG, "POST url=" + url + ", getStatusCode=" + statusCode);

            if (HttpURLConnection.HTTP_BAD_REQUEST == statusCode) {
                // accesstoken过期了
                resultString = RESPONSE_ACCESSTOKEN_TIMEOUT;
            }
            else {
                resultString = readBody(connection);
            }
        }
        catch (IOException e) {
            Log.e(TAG, ErrorLogUtil
                    .newBuilder("post: ")
                    .append(e.getMessage())
                    .toString());
        }

        return resultString;
    }

    // 以local_qr认证方式发送POST登录请求
    static String postToLoginWindows(String url, String parm) {

        // 4xx maps to "responseCode:address error" and 2xx to "responseCode:success", neither
        // reading the body; any other status goes through readBody, where a 5xx makes it throw and
        // the result stays "".
        String resultString = "";

        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Accept", "application/json");
        headMap.put("Content-type", "application/json");
        headMap.put("X-Customer-AuthType", "local_qr");

        HttpURLConnection connection = openConnection(url, "POST", headMap, parm);

        if (null == connection) {
            return resultString;
        }

        int statusCode;
        try {
            statusCode = connection.getResponseCode();
            Log.i(TAG, "get url=" + url + ", getStatusCode=" + statusCode);

            if (HttpURLConnection.HTTP_BAD_REQUEST <= statusCode
                    && statusCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                resultString = "responseCode:address error";
            }
            else if (HttpURLConnection.HTTP_OK <= statusCode
                    && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                resultString = "responseCode:success";
            }
            else {
                resultString = readBody(connection);
            }
        }
        catch (IOException e) {
            Log.e(TAG, ErrorLogUtil
                    .newBuilder("post: ")
                    .append(e.getMessage())
                    .toString());
        }

        return resultString;
    }

    /**
     * 打开connection
     */
    private static HttpURLConnection openConnection(String url, String methodType,
                                                     HashMap<String, String> headMap, String param) {

        // Returns a configured connection; for a POST with a non-null param it is already
        // connected with the body sent, while for GET nothing goes over the network until the
        // caller asks for the response. The I/O exceptions caught below give null.
        HttpURLConnection connection = null;
        try {

            // 设置默认SSL套接字工厂，开启SSL校验时校验主机名
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(SSLSocketFactoryEx
                            .getInstance(AhdpApplication.getInstance()));
            // The setting is read once per call and captured; when it isn't 1 the verifier accepts
            // any host name, otherwise it defers to the platform verifier.
            final boolean sslVerifyEnabled = HDPSettings.get(AhdpApplication.getInstance(),
                    HDPSettings.Sym.USER_SETTING_ENABLE_SSL) == 1;
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return !sslVerifyEnabled || SYSTEM_HOSTNAME_VERIFIER.verify(s, sslSession);
                }
            });

            // For an http URL this is a plain HttpURLConnection, so the SSL defaults above don't
            // apply to it.
            connection = (HttpURLConnection) new URL(url).openConnection();

            // 建立连接请求头
            AhdpApplication.getInstance().applyHttpRequestInfo(connection);

            connection.setRequestMethod(methodType);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            // POST请求方法设置
            if ("POST".equalsIgnoreCase(methodType)) {

                // 设置是否从HttpUrlConnection写入，默认是false
                connection.setDoOutput(true);

                // 设置是否向connection输入，默认是true
                connection.setDoInput(true);

                // Post请求不能使用缓存
                connection.setUseCaches(false);
            }

            // 设置请求消息头
            if (headMap != null && headMap.size() > 0) {
                // Each value replaces any request property of the same name already set on the
                // connection.
                for (String key : headMap.keySet()) {
                    connection.setRequestProperty(key, headMap.get(key));
                }
            }

            // 针对POST方法直接在body中设置参数
            if ("POST".equalsIgnoreCase(methodType)) {

                if (param != null) {

                    byte[] b = param.getBytes(StandardCharsets.UTF_8);

                    // getOutputStream opens the connection, so connect-time failures surface here
                    // and take the IOException branch, which disconnects; a null param sends no
                    // body.
                    final OutputStream out = connection.getOutputStream();
                    try {
                        out.write(b);
                    } finally {
                        out.close();
                    }
                }
            }

            // Same class lock as the static synchronized httpCancelRequest, so a cancel sees
            // either the old connection or the new one.
            synchronized (HttpMethod.class) {
                currentConnection = connection;
            }
        }
        catch (ProtocolException exp) {
            // ProtocolException, MalformedURLException and UnsupportedEncodingException are
            // IOException subclasses and must stay ahead of the IOException catch; these three
            // return null without calling disconnect.
            Log.e(TAG, exp.getMessage());
            return null;
        }
        catch (MalformedURLException exp) {
            Log.e(TAG, exp.getMessage());
            return null;
        }
        catch (UnsupportedEncodingException exp) {
            Log.e(TAG, exp.getMessage());
            return null;
        }
        catch (IOException exp) {
            exp.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }

        return connection;
    }

    public static boolean verifyVagCer(String url) {

        // Returns true only when a GET made with CertVerifyingSocketFactory and
        // PermissiveHostnameVerifier gets a 2xx status; any setup failure leaves connection null
        // and gives false, and the outer finally disconnects on every path.
        HttpURLConnection connection = null;

        try {
            try {
                KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                localTrustStore.load(null, null);

                CertVerifyingSocketFactory socketFactory = new CertVerifyingSocketFactory(
                        AhdpApplication.getInstance());

                HttpsURLConnection myConnection;
                myConnection = (HttpsURLConnection) new URL(url).openConnection();
                myConnection.setSSLSocketFactory(socketFactory);
                HostnameVerifier verifier = new PermissiveHostnameVerifier();
                myConnection.setHostnameVerifier(verifier);
                myConnection.setRequestMethod("GET");
                myConnection.setConnectTimeout(20000);
                myConnection.setReadTimeout(20000);
                connection = myConnection;
            }
            catch (ProtocolException | KeyStoreException exp) {
                Log.e(TAG, exp.getMessage());
            }
            catch (MalformedURLException exp) {
                Log.e(TAG, exp.getMessage());
            }
            catch (UnsupportedEncodingException exp) {
                Log.e(TAG, exp.getMessage());
            }
            catch (IOException exp) {
                exp.printStackTrace();
            }
            catch (CertificateException e) {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (null == connection) {
                return false;
            }

            int statusCode;
            try {
                statusCode = connection.getResponseCode();

                // The body is never read; only the status decides the result.
                if (HttpURLConnection.HTTP_OK <= statusCode
                        && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    return true;
                }
            }
            catch (IOException e) {
                Log.e(TAG, "verifyVagCer: " + e.getMessage());
            }

            return false;

        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {

        // Reads the whole stream line by line and rejoins with "\n", so "a\r\nb" comes back as
        // "a\nb\n" and an empty body as ""; the text is decoded as UTF-8 whatever charset the
        // server declares.
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection
                .getInputStream(), StandardCharsets.UTF_8));
        try {
            String lineblock;
            while ((lineblock = reader.readLine()) != null) {
                builder.append(lineblock).append("\n");
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    public static synchronized void httpCancelRequest() {
        // Takes the tracked connection and clears the field in one locked step, so two cancels
        // can't disconnect the same connection twice; only the most recently opened connection is
        // affected.
        HttpURLConnection connection = currentConnection;
        currentConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * 接口，用于http请求后返回请求结果
     */
    public interface OnResponseCallback<T> {

        /**
         * Called once per do* request with its result, on that request's worker thread.
         */
        void onResponse(T response);
    }
}
