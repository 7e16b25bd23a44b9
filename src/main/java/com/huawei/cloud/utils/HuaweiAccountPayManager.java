/*
 * Wraps one HMS HuaweiApiClient, bound to a single activity, to run HUAWEI ID sign-in, payment or
 * withholding-plan requests, and push token and state queries. The constructor builds the client
 * and starts connecting; onConnected then runs signIn on the UI thread. Sign-in failures that
 * carry an intent, and payment resolutions, are launched with request codes that the host activity
 * must pass on to onActivityResult, which either continues the flow or opens NetworkSetActivity.
 * On return, a payment result is checked with SHA256withRSA and turned into a javascript callback
 * string for the listener. Unless silentMode is set, a one-shot Timer started by signIn probes the
 * server URL and opens network settings if it cannot be reached.
 */
package com.huawei.cloud.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.CpcApplication;
import com.huawei.cloud.settings.NetworkSetActivity;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.entity.pay.WithholdRequest;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import android.support.design.animation.DeviceIdUtils;
import common.util.text.builder.ErrorLogUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself on the client it builds as both the connection callback and the failure
 * listener, so every connect() outcome arrives in onConnected, onConnectionFailed or
 * onConnectionSuspended below.
 */
public class HuaweiAccountPayManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Serves as the client's context, the target of every startActivityForResult, and the source
     * of the UI thread; its results must be forwarded to onActivityResult for any flow here to
     * finish.
     */
    private Activity activity;

    /**
     * Receives the signed-in account through setSessionInfo, and its
     * getCustomerId/getCustomerToken are read back after sign-in to decide whether to report
     * success.
     */
    private CpcApplication application;

    /**
     * True while an HMS resolution screen is pending; it blocks repeated resolveError calls from
     * onConnectionFailed and is cleared only by the result for request 8100.
     */
    private boolean resolvingError = false;

    /**
     * May be null; every call site checks it first, so results that arrive before setListener is
     * called are dropped.
     */
    private PayCallbackListener listener;

    /**
     * When true, startNetworkSetting returns at once and signIn starts no reachability timer.
     */
    private boolean silentMode = false;

    /**
     *  Handler of Communication with User Layer.
     */
    public interface PayCallbackListener {
        /**
         * Reached from two paths, the 8002 result and SignInResultCallback, and only when the open
         * id and access token are present.
         */
        void onSignInSuccess();

        /**
         * Receives a string of the form javascript:payResultCallBack('name','code-or-message',''),
         * where the middle argument is '0' only for a return code of 0 whose signature verified.
         */
        void onPayResult(final String callbackUrl);
    }

    /**
     *  Information of pay and subscribe.
     */
    public class PayParams {
        /**
         * Caller-filled request data: most fields are copied into PayReq or WithholdRequest,
         * paySign signs a plain payment, withholdSign signs a withholding plan, and callbackName
         * is echoed in the result string.
         */
        public String callbackName = null;

        public String productName = null;

        public String productDesc = null;

        public String applicationId = null;

        public String requestId = null;

        public String amount = null;

        public String merchantId = null;

        public String serviceCatalog = null;

        public String merchantName = null;

        /**
         * Kept as a primitive int, so the Integer stored in payParams is never null and the later
         * (Integer) unboxing cannot fail on it.
         */
        public int sdkChannel = 0;

        public String url = null;

        public String currency = null;

        public String country = null;

        public String paySign = null;

        /**
         * The exact text "toSign" makes startPay add a withholding plan; any other value, null
         * included, makes a plain payment.
         */
        public String tradeType = null;

        public String withholdSign = null;

        public String extraField = null;
    }

    /**
     * Created by initHms; startPay dereferences it without a null check, while the other methods
     * check it first.
     */
    private HuaweiApiClient apiClient = null;

    /**
     * Replaced on each non-silent signIn and cleared by cancelTimer; it is touched both from the
     * UI thread and from the timer's own thread.
     */
    private Timer timeoutTimer = null;

    public PayParams payInfo = new PayParams();

    /**
     * Reused between requests: buildPayParams clears it, so the "url" entry added for a
     * withholding plan does not outlive the next build.
     */
    private Map<String, Object> payParams;

    /**
     * Becomes false once a token request returns code 0, after which checkPushState and
     * fetchPushToken do nothing for this instance.
     */
    public boolean pushEnabled = true;

    /**
     * Delay of the reachability check after sign-in starts: the config file's signin_huawei_timeout.
     */
    public int signinTimeoutMs = 5000;

    /**
     * The null check always passes, because the field initializer has already set apiClient to
     * null, so every instance builds a client and starts connecting at once; call setListener
     * right after construction so the sign-in result is not lost.
     */
    public HuaweiAccountPayManager(Activity activity, boolean mode) {
        this.application = (CpcApplication) activity.getApplication();
        this.activity = activity;
        silentMode = mode;
        if (apiClient == null) {
            initHms();
        }
    }

    /**
     *  Used to close timer.
     */
    static void cancelTimer(HuaweiAccountPayManager wrapper) {
        // Synchronizes on the manager instance, because the timer task calls this from the Timer
        // thread while the UI thread may call it from signIn or a sign-in result.
        synchronized (wrapper) {
            if (null != wrapper.timeoutTimer) {
                // cancel stops the pending task, purge drops it from the queue, and setting the
                // field to null lets the next signIn create a fresh Timer; a Timer cannot be
                // rescheduled after cancel.
                wrapper.timeoutTimer.cancel();
                wrapper.timeoutTimer.purge();
                wrapper.timeoutTimer = null;
            }
        }
    }

    /**
     *  Assemble input parameters of pay and subscribe.
     */
    private void buildPayParams() {
        // Copies payInfo into a keyed map that both request builders read back; only the keys
        // written here, plus "url" for withholding, are present afterwards.
        Log.i("HuaweiApiUtil", "Begin getPaySignInfo.");
        if (payParams != null) {
            payParams.clear();
        } else {
            payParams = new HashMap<String, Object>();
        }
        payParams.put("merchantId", payInfo.merchantId);
        payParams.put("applicationID", payInfo.applicationId);
        payParams.put("productName", payInfo.productName);
        payParams.put("productDesc", payInfo.productDesc);
        payParams.put("requestId", payInfo.requestId);
        payParams.put("amount", payInfo.amount);
        payParams.put("currency", payInfo.currency);
        payParams.put("country", payInfo.country);
        // Autoboxed to Integer here and cast back with (Integer) in both builders, while the other
        // values are cast to String.
        payParams.put("sdkChannel", payInfo.sdkChannel);
    }

    /**
     *  Opens the network settings screen with the given error code, unless in silent mode or not in foreground.
     */
    private void startNetworkSetting(int retCode) {
        // Silent instances never show UI, so all error routes end here without visible effect.
        if (silentMode) {
            return;
        }
        // Starting an activity from the background would pop it over other apps, so the screen is
        // shown only while the app is in the foreground.
        boolean isForeground = DeviceIdUtils.isAppInForeground(activity);
        if (!isForeground) {
            Log.i("HuaweiApiUtil", "WIActivity is not on Foreground.");
            return;
        }
        Log.i("HuaweiApiUtil", "startNetworkSetting begin.");
        Intent it = new Intent(activity, NetworkSetActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a NetworkSetActivity already on the stack instead of
        // stacking copies when several failures arrive.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = new Bundle();
        // The value passed varies by caller: request codes 8001 or 8003, an HMS status code, or
        // the fixed values 6005, 6030, 2005 or 0.
        extras.putInt("HMS_ERRORCODE", retCode);
        it.putExtras(extras);
        // Request code 1202 has no case in onActivityResult, so its result falls through the
        // default branch.
        activity.startActivityForResult(it, 1202);
    }

    /**
     * Requests the push connection state on a background thread.
     */
    public void checkPushState() {
        // All three must hold; a call made after the token succeeded, with no client, or with no
        // activity is silently ignored.
        if (apiClient != null && pushEnabled && activity != null) {
            if (!apiClient.isConnected()) {
                Log.i("HuaweiApiUtil", "获取PUSH连接状态失败，原因：HUAWEIApiClient未连接");
                // Only starts a reconnect and returns without queuing the request, so the caller
                // must ask again once connected.
                apiClient.connect(activity);
                return;
            }

            new Thread() {
                // getPushState is called on a new worker thread and its outcome is not read here.
                @Override
                public void run() {
                    Log.i("HuaweiApiUtil", "开始获取PUSH连接状态");
                    HuaweiPush.HuaweiPushApi.getPushState(apiClient);
                }
            }.start();
        }
    }

    /**
     * Requests the push token asynchronously.
     */
    public void fetchPushToken() {
        if (apiClient != null && pushEnabled && activity != null) {
            if (!apiClient.isConnected()) {
                Log.i("HuaweiApiUtil", "获取token失败，原因：HUAWEIApiClient未连接");
                apiClient.connect(activity);
                return;
            }

            Log.i("HuaweiApiUtil", "异步接口获取push token");
            // Runs asynchronously; the callback below may fire on a thread other than the
            // caller's.
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(apiClient);
            tokenResult.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Object r) {
                    TokenResult result = (TokenResult) r;
                    if (result != null && result.getTokenRes() != null) {
                        int resultCode = result.getTokenRes().getRetCode();

                        // A return code of 0 marks the token as obtained, which turns off both
                        // push methods for the rest of this instance's life.
                        if (resultCode == 0) {
                            pushEnabled = false;
                        }

                        ErrorLogUtil.debugWithCode("getToken:end resultCode=", resultCode, "HuaweiApiUtil");
                    }
                }
            });
        }
    }

    /**
     *  HMS service pay or subscribe, open pay or subscribe UI.
     */
    public void startPay() {
        // payInfo must be filled before this call; the request builders read it at send time, not
        // at construction.
        Log.i("HuaweiApiUtil", "hmsPay begin.");
        // A disconnected client triggers a reconnect, but the payment is not retried; onConnected
        // only re-runs signIn.
        if (!apiClient.isConnected()) {
            Log.i("HuaweiApiUtil", "支付失败，原因：HuaweiApiClient未连接");
            apiClient.connect(activity);
            return;
        }

        Log.i("HuaweiApiUtil", ErrorLogUtil.newMessage("Begin Pay, TradeType:").append(payInfo.tradeType).toString());
        // Withholding uses request code 8006 and payment uses 8005; both codes come back through
        // PayResultCallback's resolution into the shared 8005/8006 case of onActivityResult.
        if ("toSign".equals(payInfo.tradeType)) {
            HuaweiPay.HuaweiPayApi.addWithholdingPlan(apiClient, createWithholdRequest()).setResultCallback(
                    new PayResultCallback(8006));
        } else {
            HuaweiPay.HuaweiPayApi.pay(apiClient, createPayReq()).setResultCallback(new PayResultCallback(8005));
        }
    }

    private WithholdRequest createWithholdRequest() {
        Log.i("HuaweiApiUtil", "createWithholdRequest");
        // Rebuilds the shared map and adds "url"; the returned request copies values from the map,
        // and the sign, url, merchant and catalog fields straight from payInfo.
        buildPayParams();
        payParams.put("url", payInfo.url);

        WithholdRequest signParams = new WithholdRequest();
        signParams.productName = (String) payParams.get("productName");
        signParams.productDesc = (String) payParams.get("productDesc");
        signParams.merchantId = (String) payParams.get("merchantId");
        signParams.applicationID = (String) payParams.get("applicationID");
        // String.valueOf turns a null amount into the text "null" rather than null, unlike the
        // plain casts used for the other fields.
        signParams.amount = String.valueOf(payParams.get("amount"));
        signParams.requestId = (String) payParams.get("requestId");
        signParams.country = (String) payParams.get("country");
        signParams.currency = (String) payParams.get("currency");
        signParams.sdkChannel = (Integer) payParams.get("sdkChannel");
        signParams.sign = payInfo.withholdSign;
        signParams.url = payInfo.url;
        signParams.merchantName = payInfo.merchantName;
        signParams.serviceCatalog = payInfo.serviceCatalog;
        // Fixed to "toSign" regardless of payInfo.tradeType, which at this point has already
        // matched that value in startPay.
        signParams.tradeType = "toSign";
        return signParams;
    }

    /**
     * Builds the payment request from the pay parameters.
     */
    private PayReq createPayReq() {
        Log.i("HuaweiApiUtil", "createPayReq");
        // Same field mapping as createWithholdRequest, but without "url" in the map and with
        // paySign instead of withholdSign; tradeType is left unset.
        buildPayParams();

        PayReq payReq = new PayReq();
        payReq.productName = (String) payParams.get("productName");
        payReq.productDesc = (String) payParams.get("productDesc");
        payReq.merchantId = (String) payParams.get("merchantId");
        payReq.applicationID = (String) payParams.get("applicationID");
        payReq.amount = String.valueOf(payParams.get("amount"));
        payReq.requestId = (String) payParams.get("requestId");
        payReq.country = (String) payParams.get("country");
        payReq.currency = (String) payParams.get("currency");
        payReq.sdkChannel = (Integer) payParams.get("sdkChannel");
        payReq.sign = payInfo.paySign;
        payReq.url = payInfo.url;
        payReq.merchantName = payInfo.merchantName;
        payReq.serviceCatalog = payInfo.serviceCatalog;
        return payReq;
    }

    /**
     *  Callback of pay and subscribe result.
     */
    private class PayResultCallback implements ResultCallback {
        /**
         * Either 8005 or 8006, chosen in startPay; it is reused as the request code of the
         * resolution activity so onActivityResult can tell where the result came from.
         */
        private int requestCode;

        public PayResultCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onResult(Object result) {
            // Obtain payment results
            PayResult payResult = (PayResult) result;
            Status status = payResult.getStatus();
            // A status code of 0 means the request was accepted and carries a resolution;
            // startResolutionForResult opens the payment screen, whose outcome arrives later in
            // onActivityResult. Any other code is only logged, and the listener gets no callback.
            if (status.getStatusCode() == 0) {
                Log.i("HuaweiApiUtil", "PAY_STATE_SUCCESS");
                try {
                    // Launch the payment page
                    status.startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException exp) {
                    Log.e("HuaweiApiUtil", ErrorLogUtil.newMessage("启动支付失败").append(exp.getMessage()).toString());
                }
            } else {
                Log.e("HuaweiApiUtil", ErrorLogUtil.newMessage("支付失败，原因 :").append(status.getStatusCode()).toString());
            }
        }
    }

    /**
     * Initialize HMS.
     */
    public void initHms() {
        // Called from the constructor, and public so a caller can rebuild the client; each call
        // replaces apiClient without disconnecting the previous one.
        Log.i("HuaweiApiUtil", "HmsInit begin.");
        // requestUid asks the sign-in result to include the account uid, which signIn's callback
        // passes to setSessionInfo.
        HuaweiIdSignInOptions options = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN)
                .requestUid().build();
        this.apiClient = new HuaweiApiClient.Builder(activity)
                .addApi(HuaweiId.SIGN_IN_API, options)
                .addApi(HuaweiPay.PAY_API)
                .addApi(HuaweiPush.PUSH_API)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // Connecting right away means onConnected, and therefore signIn, can follow without any
        // further call from the user of this class.
        apiClient.connect(activity);
        Log.i("HuaweiApiUtil", "HmsInit end.");
    }

    /**
     * Called when an activity you launched exits,giving you the requestCode you started it with, the resultCode it returned, and any additional data from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pay branch changes this; it stays false unless the signature check completes
        // and verifies.
        boolean authOK = false;
        switch (requestCode) {
            // Result of the screen launched for sign-in status 2001; on success, sign-in is simply
            // retried from the start.
            case 8001:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("HuaweiApiUtil", "用户登录 成功");
                    signIn();
                } else {
                    Log.e("HuaweiApiUtil", "用户登录失败或者未登录, resultCode=" + resultCode);
                    startNetworkSetting(8001);
                }
                break;
            case 8002:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("HuaweiApiUtil", "用户已经授权");
                    // Result of the authorization screen launched for status 2002; the sign-in
                    // result is read straight from the returned intent instead of calling signIn
                    // again.
                    SignInResult result1 = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                    if (result1.isSuccess()) {
                        Log.i("HuaweiApiUtil", "用户授权成功，直接返回帐号信息");
                        SignInHuaweiId it = result1.getSignInHuaweiId();
                        // Session info is stored before the null check, so an account lacking an
                        // open id or access token is still saved, but no success is reported.
                        this.application.setSessionInfo(it.getDisplayName(), it.getPhotoUrl(), it.getOpenId(),
                                it.getUid(), it.getAccessToken());
                        if (it.getOpenId() == null || it.getAccessToken() == null) {
                            Log.e("HuaweiApiUtil", "openid or accesstoken is null");
                            break;
                        } else {
                            Log.i("HuaweiApiUtil", "获取HMS注册的信息: HMS signin success! ");
                            if (listener != null) {
                                listener.onSignInSuccess();
                            }
                        }
                        break;
                    } else {
                        Log.i("HuaweiApiUtil",
                                ErrorLogUtil.newMessage("授权失败 失败原因:").append(result1.getStatus().toString()).toString());
                        startNetworkSetting(result1.getStatus().getStatusCode());
                        break;
                    }
                } else {
                    Log.e("HuaweiApiUtil", "用户未授权, resultCode=" + resultCode);
                    // 6005 is passed on as the error code when the user leaves the authorization
                    // screen without RESULT_OK.
                    startNetworkSetting(6005);
                }
                break;
            case 8003:
                if (resultCode == Activity.RESULT_OK) {
                    // Result of the password-check screen launched for status 2004; success
                    // retries signIn.
                    signIn();
                } else {
                    Log.e("HuaweiApiUtil",
                            "ActivityResult REQUEST_SIGN_IN_CHECK_PASSWORD result failed, , resultCode=" + resultCode);
                    startNetworkSetting(8003);
                }
                break;
            case 8005:
            case 8006:
                // Plain payments and withholding plans share one handler, since both return a
                // PayResultInfo in the intent.
                Log.i("HuaweiApiUtil", "Recv REQ_CODE_PAY or REQ_CODE_WITHHOLDING");
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("HuaweiApiUtil", "RESULT_OK");
                    PayResultInfo payResultInfo = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
                    if (payResultInfo != null) {
                        String callbackValue;

                        // Verify the signature of PayResultInfo.
                        HashMap<String, Object> payReq = new HashMap<String, Object>();
                        // Only return code 0 is verified; 30000 and every other code go straight
                        // to an error callback carrying getErrMsg.
                        int rtnCode = payResultInfo.getReturnCode();
                        if (rtnCode == 0) {
                            // These five fields are always part of the signed string, even when
                            // one of them is null.
                            payReq.put("returnCode", payResultInfo.getReturnCode());
                            payReq.put("userName", payResultInfo.getUserName());
                            payReq.put("requestId", payResultInfo.getRequestId());
                            payReq.put("amount", payResultInfo.getAmount());
                            payReq.put("time", payResultInfo.getTime());

                            String orderId = payResultInfo.getOrderID();
                            // Optional fields are added only when non-empty, so an absent order
                            // id, withhold id or error message is left out of the signed string
                            // entirely.
                            if (!TextUtils.isEmpty(orderId)) {
                                payReq.put("orderID", orderId);
                            }

                            String withholdId = payResultInfo.getWithholdID();
                            if (!TextUtils.isEmpty(withholdId)) {
                                payReq.put("withholdID", withholdId);
                            }

                            String errMsg = payResultInfo.getErrMsg();
                            if (!TextUtils.isEmpty(errMsg)) {
                                payReq.put("errMsg", errMsg);
                            }

                            // Builds key=value pairs in sorted key order joined by &, e.g.
                            // amount=1.00&orderID=X&requestId=R1&returnCode=0&time=T&userName=U,
                            // because the signature covers that exact text.
                            StringBuffer payStrBuffer = new StringBuffer();
                            ArrayList<String> payKeyList = new ArrayList<String>(payReq.keySet());
                            Collections.sort(payKeyList);
                            // The separator depends on the list index, so the first sorted key
                            // gets no leading &.
                            for (int i = 0; i < payKeyList.size(); i++) {
                                String key = payKeyList.get(i);
                                Object value = payReq.get(key);
                                String strValue;
                                if (value instanceof String) {
                                    strValue = (String) value;
                                } else {
                                    // String.valueOf also handles null, which is written as the
                                    // text "null", so non-string values such as the Integer
                                    // returnCode become decimal text.
                                    strValue = String.valueOf(value);
                                }
                                if (strValue != null) {
                                    payStrBuffer.append((i == 0 ? "" : "&") + key + "=" + strValue);
                                }
                            }
                            String signString = payStrBuffer.toString();
                            String sign = payResultInfo.getSign();
                            try {
                                // The embedded Base64 text is decoded and loaded as an
                                // X.509-encoded RSA public key, which then checks the
                                // Base64-decoded sign against the UTF-8 bytes of signString.
                                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                byte[] encodedKey = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsstuBoWh+MkVN8TxajMvhmC6GtSuLPZ0vWBa3wTMdPEo8sz7dy4w6w1h9MZjveHozUkNGDJXNMALUOaepzsUhHBAZ16sgXH926gWxZkVs+t2UJJdMJxCHP9Q98Rq9auyaIeHy7vs7N2/PcaziJCRZ+uKbcPQdSVl5w4COFWaXxie4p9ssYigbejIlmysQ8cINFcR3GWGt1eeNkb0J+4C11tmh3foK6eN5Npcw+7CbYqmPsSoEm1PR3v0nw6SYpp1a2CvUiK0d7dKyTnPvCIM0zH+ddYklRChLmyeMhgyk4dZ831ddiFsIUaOIO+BxWHlsxwiZ898dA29H/xN38LM+QIDAQAB",
                                        Base64.DEFAULT);
                                PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
                                Signature signature = Signature.getInstance("SHA256WithRSA");
                                signature.initVerify(publicKey);
                                signature.update(signString.getBytes("UTF-8"));
                                // verify returns false on a mismatch, and each caught exception
                                // below also leaves authOK false, so any failure gives the failure
                                // form of the callback.
                                authOK = signature.verify(Base64.decode(sign, Base64.DEFAULT));
                            } catch (NoSuchAlgorithmException e) {
                                Log.e("Utils", "doCheck NoSuchAlgorithmException" + e);
                            } catch (InvalidKeySpecException e) {
                                Log.e("Utils", "doCheck InvalidKeySpecException" + e);
                            } catch (InvalidKeyException e) {
                                Log.e("Utils", "doCheck InvalidKeyException" + e);
                            } catch (SignatureException e) {
                                Log.e("Utils", "doCheck SignatureException" + e);
                            } catch (UnsupportedEncodingException e) {
                                Log.e("Utils", "doCheck UnsupportedEncodingException" + e);
                            }

                            // A failed check is only logged at this point; its effect is the error
                            // text chosen for the callback further down.
                            if (authOK) {
                                Log.i("HuaweiApiUtil", "支付/订阅成功");
                            } else {
                                Log.i("HuaweiApiUtil", "支付/订阅成功，但是签名验证失败");
                            }

                            Log.i("HuaweiApiUtil",
                                    ErrorLogUtil.newMessage("商户名称: ").append(payResultInfo.getUserName()).toString());
                            // The time is parsed as epoch milliseconds and used only for this log
                            // line; text that is not a number is logged and otherwise ignored.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                            String time = payResultInfo.getTime();
                            if (time != null) {
                                try {
                                    Log.i("HuaweiApiUtil", "交易时间: " + sdf.format(new Date(Long.valueOf(time).longValue())));
                                } catch (NumberFormatException ex) {
                                    ErrorLogUtil.errorWithValue("交易时间解析出错 time: ", time, "HuaweiApiUtil");
                                }
                            }

                            // Verified success sends '0' as the second argument; an unverified
                            // result sends getErrMsg in its place, so the page can tell the two
                            // apart.
                            if (authOK) {
                                callbackValue = ErrorLogUtil.appendToString(
                                        ErrorLogUtil.newMessage("javascript:payResultCallBack('"), payInfo.callbackName,
                                        "','0','')");
                            } else {
                                callbackValue = "javascript:payResultCallBack('" + payInfo.callbackName + "','"
                                        + payResultInfo.getErrMsg() + "','')";
                            }
                        } else if (30000 == rtnCode) {
                            Log.e("HuaweiApiUtil",
                                    ErrorLogUtil.newMessage("支付/订阅失败：用户取消").append(payResultInfo.getErrMsg()).toString());
                            callbackValue = "javascript:payResultCallBack('" + payInfo.callbackName + "','"
                                    + payResultInfo.getErrMsg() + "','')";
                        } else {
                            Log.e("HuaweiApiUtil",
                                    ErrorLogUtil.newMessage("支付/订阅失败：").append(payResultInfo.getErrMsg()).toString());
                            callbackValue = "javascript:payResultCallBack('" + payInfo.callbackName + "','"
                                    + payResultInfo.getErrMsg() + "','')";
                        }

                        // Each branch that reaches here has set callbackValue; a null
                        // payResultInfo or a result other than RESULT_OK produces no callback.
                        if (listener != null) {
                            listener.onPayResult(callbackValue);
                        }
                    } else {
                        Log.e("HuaweiApiUtil", "payResultInfo is null");
                    }
                } else {
                    Log.e("HuaweiApiUtil", "resultCode为0, 用户未登录 CP可以处理用户不登录事件, resultCode=" + resultCode);
                }
                break;
            case 8100:
                // Cleared before the result is checked, so a later connection failure may open
                // another resolution screen.
                resolvingError = false;

                if (resultCode == Activity.RESULT_OK) {
                    // The resolution activity returned; check its result.
                    int result = data.getIntExtra("intent.extra.RESULT", 0);
                    // A missing "intent.extra.RESULT" extra reads as 0 and is treated as resolved;
                    // data must not be null here, since it is read without a check.
                    if (result == 0) {
                        Log.i("HuaweiApiUtil", "错误成功解决");
                        //Reconnect
                        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                            // The guard avoids starting a second connect while one is running or
                            // after the client has already reconnected.
                            apiClient.connect(activity);
                        }
                    } else if (result == 13) {
                        Log.w("HuaweiApiUtil", "解决错误过程被用户取消");
                        // Code 13, logged as a user cancel, falls back to network settings with
                        // error code 0.
                        startNetworkSetting(0);
                    } else if (result == 8) {
                        // Code 8, logged as an internal error, is handled like 0 by reconnecting.
                        Log.e("HuaweiApiUtil", "发生内部错误，重试可以解决");
                        //Reconnect
                        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                            apiClient.connect(activity);
                        }
                    } else {
                        Log.e("HuaweiApiUtil", "未知返回码, result=" + result);
                        // Any other code, like a non-OK resultCode, ends in network settings with
                        // code 0.
                        startNetworkSetting(0);
                    }
                } else {
                    Log.e("HuaweiApiUtil", "调用解决方案发生错误, resultCode=" + resultCode);
                    startNetworkSetting(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; it only receives events that arrive after this call.
     */
    public void setListener(PayCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Static, so it is shared by all instances; the sign-in callback clears it on both success and
     * failure.
     */
    public static boolean signingIn = false;

    /**
     * Signs in with the HUAWEI ID once the client is connected.
     */
    public void signIn() {
        // Runs after each connect, after the 8001 and 8003 results, and on direct calls; every run
        // starts a new pending sign-in.
        Log.i("HuaweiApiUtil", "signin begin...");
        // Returns quietly when initHms has not produced a client.
        if (apiClient == null) {
            return;
        }
        // Check whether apiClient is connected, if check fails, Client_connect
        if (!apiClient.isConnected()) {
            Log.i("HuaweiApiUtil", "登录帐号失败，原因：HuaweiApiClient未连接");
            // Connecting is enough to retry, since onConnected calls signIn again once the
            // connection is up.
            apiClient.connect(activity);
            return;
        }

        // After signinTimeoutMs, open the network settings if the WI address is not reachable.
        if (!silentMode) {
            // Cancelling first ensures repeated signIn calls leave at most one reachability task
            // pending.
            cancelTimer(this);
            timeoutTimer = new Timer();
            TimerTask signInHuaweitask = new TimerTask() {
                // Runs once on the Timer's own thread after signinTimeoutMs, whether or not
                // sign-in has finished; only cancelTimer from the result callback stops it.
                @Override
                public void run() {

                    Log.i("HuaweiApiUtil", "signInHuaweitask begin.");
                    // The server URL comes from ConfigFileUtils; when it is reachable the task
                    // does nothing, and the timer is later cleared by the sign-in callback.
                    boolean wiAvailable = DeviceIdUtils.isUrlReachable(ConfigFileUtils.getServerUrl(), 3, 10);
                    if (!wiAvailable) {
                        Log.w("HuaweiApiUtil", "The WI address is not reachable.");
                        cancelTimer(HuaweiAccountPayManager.this);
                        // 6030 is the error code handed to the settings screen for an unreachable
                        // server.
                        startNetworkSetting(6030);
                    }
                }
            };
            // One-shot delay in milliseconds, 5000 by default; a value of 0 runs the probe
            // immediately, and a negative one makes schedule throw.
            timeoutTimer.schedule(signInHuaweitask, signinTimeoutMs);
        }

        // Open pending sign in page.
        PendingResult<SignInResult> result = HuaweiId.HuaweiIdApi.signIn(this.activity, apiClient);
        // Set asynchronous callback
        result.setResultCallback(new SignInResultCallback());
        // The result is delivered asynchronously to SignInResultCallback, so nothing about the
        // outcome is known here.
        Log.i("HuaweiApiUtil", "signin end...");
    }

    /**
     * Sign-in Result Callback.
     */
    private class SignInResultCallback implements ResultCallback {
        /**
         * Non-static inner class, so it reads the outer instance's activity, application, listener
         * and silentMode when the result arrives.
         */
        SignInResultCallback() {
        }

        @Override
        public void onResult(Object result) {
            // Judge whether the result is success or failure
            SignInResult signResult = (SignInResult) result;
            // The result is cast to SignInResult because the base ResultCallback here is untyped.
            Log.i("HuaweiApiUtil", "SignInResultCallback::onResult begin.");

            if (signResult.isSuccess()) {
                SignInHuaweiId it = signResult.getSignInHuaweiId();
                Log.i("HuaweiApiUtil", "登录成功");
                // As in the 8002 branch, session info is saved first and completeness is checked
                // afterwards, here by reading the values back from application.
                application.setSessionInfo(it.getDisplayName(), it.getPhotoUrl(), it.getOpenId(), it.getUid(),
                        it.getAccessToken());
                if (application.getCustomerId() == null || application.getCustomerToken() == null) {
                    Log.e("HuaweiApiUtil", "openid or accesstoken is null");
                } else {
                    Log.i("HuaweiApiUtil", "HMS signin success!");
                    if (listener != null) {
                        listener.onSignInSuccess();
                    }
                }

                // In silent mode no timer was started, so there is nothing to cancel.
                if (!silentMode) {
                    // Cancel the reachability timer
                    cancelTimer(HuaweiAccountPayManager.this);
                }

                signingIn = false;
            } else {
                signingIn = false;
                // The failure path cancels the timer regardless of mode; cancelTimer does nothing
                // when the field is null.
                cancelTimer(HuaweiAccountPayManager.this);
                int errcode = signResult.getStatus().getStatusCode();
                Log.e("HuaweiApiUtil", "Sign in result failed, errorcode=" + errcode);

                // Statuses that carry a resolution intent are mapped to request codes: 2002 to
                // 8002, 2001 to 8001 and 2004 to 8003, each handled in onActivityResult; 2007 uses
                // 8004, which has no case there.
                if (errcode == 2002) {
                    Log.i("HuaweiApiUtil", "帐号已登录，需要用户授权");
                    Intent intent = signResult.getData();
                    if (intent != null) {
                        activity.startActivityForResult(intent, 8002);
                    } else {
                        Log.i("HuaweiApiUtil", "SIGN_IN_AUTH Exception intent is null");
                    }
                } else if (errcode == 2001) {
                    Log.i("HuaweiApiUtil", "帐号未登录");
                    Intent intent = signResult.getData();
                    if (intent != null) {
                        activity.startActivityForResult(intent, 8001);
                    } else {
                        Log.e("HuaweiApiUtil", "SIGN_IN_UNLOGIN Exception intent is null.");
                    }
                } else if (errcode == 2004) {
                    Log.i("HuaweiApiUtil", "Need check huawei user and password!");
                    Intent intent = signResult.getData();
                    if (intent != null) {
                        activity.startActivityForResult(intent, 8003);
                    } else {
                        Log.i("HuaweiApiUtil", "SIGN_IN_CHECK_PASSWORD Exception intent is null");
                    }
                } else if (errcode == 2005 || errcode == 2009) {
                    Log.e("HuaweiApiUtil", "SIGN_IN_NETWORK_ERROR");
                    startNetworkSetting(2005);
                } else if (errcode == 2007) {
                    Log.i("HuaweiApiUtil", "网络被管控");
                    Intent intent = signResult.getData();
                    if (intent != null) {
                        activity.startActivityForResult(intent, 8004);
                    } else {
                        Log.i("HuaweiApiUtil", "SIGN_IN_NETWORK_CONTROLLED Exception intent is null");
                    }
                } else {
                    // Any other status is only logged, and neither a retry nor a settings screen
                    // follows.
                    Log.e("HuaweiApiUtil", "Unhandled other errorCode=" + errcode);
                }
            }
            Log.i("HuaweiApiUtil", "SignInResultCallback::onResult end.");
        }
    }

    /**
     * HMS may call this off the UI thread, so signIn, which starts activities and a Timer, is
     * posted to the activity's UI thread.
     */
    @Override
    public void onConnected() {
        Log.i("HuaweiApiUtil", "HuaweiApiClient 连接成功");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        });
    }

    /**
     * Only one resolution is attempted at a time; while resolvingError is true, further failures
     * are dropped until the 8100 result clears it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Determine whether resolveError has been called
        if (resolvingError) {
            Log.e("HuaweiApiUtil", "ResolvingError");
            return;
        }

        // Log connection error
        Log.e("HuaweiApiUtil",
                ErrorLogUtil.newMessage("HuaweiApiClient连接失败，错误码：").append(result.getErrorCode()).toString());

        // If the user can resolve the error
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
            // resolveError is posted to the main looper because it opens UI; its outcome returns
            // through request code 8100 in onActivityResult.
            Log.e("HuaweiApiUtil", "onConnectionFailed");
            // Set to the resolving error status
            resolvingError = true;
            // Keep the error code
            final int errorcode = result.getErrorCode();
            new Handler(this.activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Resolve errors
                    HuaweiApiAvailability.getInstance().resolveError(activity, errorcode, 8100);
                }
            });
        } else {
            // Errors the user cannot resolve go straight to the settings screen with the raw
            // connection error code.
            Log.i("HuaweiApiUtil", "Not UserResolvableError");
            startNetworkSetting(result.getErrorCode());
        }
    }

    /**
     * Reconnects right after a suspension unless the activity is finishing or destroyed; a
     * successful reconnect runs signIn again through onConnected.
     */
    @Override
    public void onConnectionSuspended(int arg0) {
        Log.i("HuaweiApiUtil", "HuaweiApiClient 连接异常断开");
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            apiClient.connect(activity);
        }
    }

    /**
     * Disconnects only a connected client, leaving apiClient in place, so a later connect call can
     * reuse it.
     */
    public void disconnect() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }
}
