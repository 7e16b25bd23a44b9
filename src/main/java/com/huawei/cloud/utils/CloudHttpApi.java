/*
 * Static helpers that send requests through HttpMethod and return results asynchronously to
 * callbacks from the caller. The pay, offline, sign-key and device calls add a REST path to a base
 * url. The agreement query and sign calls post a form-encoded body to
 * ConfigFileUtils.getAgreementUrl(): a service name, the encoded access token and a JSON request
 * built by Gson. When parsing fails before a result is set, the error is logged and the listener
 * receives null; a null listener is skipped. offlineCount is the only shared state, and it carries
 * reportOffline's retry chain across callbacks.
 */
package com.huawei.cloud.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.JsonHelper;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.OrderPayInfo;
import com.huawei.ahdp.wi.cs.WIInterface;
import com.huawei.cloud.http.model.AgreementInfo;
import com.huawei.cloud.http.model.BaseResponse;
import com.huawei.cloud.http.model.ConsumerQueryRequest;
import com.huawei.cloud.http.model.ConsumerQueryResponse;
import com.huawei.cloud.http.model.ConsumerSignRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudHttpApi {

    private static String TAG = "HttpMethodUtil";
    
    /**
     * Shared by every reportOffline call and reset to zero whenever a report's attempts end.
     */
    private static int offlineCount = 0;

    /**
     * Parses the GET response into an OrderPayInfo; a parse failure is logged and the listener
     * gets null, so callers must treat null as no pay info.
     */
    public static void queryOrderPayInfo(String baseUrl, String orderId, final WIInterface.OnResultCallback<OrderPayInfo> listener) {
        HttpMethod.OnResponseCallback callback = new HttpMethod.OnResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String responseStr = (String) response;
                OrderPayInfo orderPayInfo = null;
                try {
                    orderPayInfo = JsonHelper.parseObject(responseStr, OrderPayInfo.class);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e);
                }
                if (listener != null) {
                    listener.onResult(orderPayInfo);
                }
            }
        };
        HttpMethod.doGetMethod(baseUrl + "/rest/v1.0/pays/huawei/" + orderId, callback);
    }
    
    /**
     * Posts {"name": vmName} to the offline endpoint. When the answer is exactly
     * "responseCode:400", it posts again after a pause until the shared counter reaches seven.
     */
    public static void reportOffline(String baseUrl, String vmName) {
        final String url = baseUrl + "/rest/v1.0/desktops/offline";
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("name", vmName);
            Log.v(TAG, "Report offline request: " + requestJson.toString() + ", mOfflineCount=" + offlineCount);
            HttpMethod.doPostMethod(url, requestJson.toString(), new HttpMethod.OnResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    String responseStr = (String) response;
                    Log.v(TAG, "Report offline response: " + responseStr);
                    // Counted before any branch, so the value equals the number of responses in
                    // the current chain: the first 400 makes it 1 and retries, and so on.
                    offlineCount++;
                    // An empty body counts as success. Any response other than an empty one or
                    // exactly responseCode:400 ends the attempts and resets the count.
                    if (TextUtils.isEmpty(responseStr)) {
                        Log.v(TAG, "Report offline success!");
                        offlineCount = 0;
                        return;
                    } else if ("responseCode:400".equals(responseStr)) {
                        // retry the report up to a limited number of times
                        if (offlineCount < 7) {
                            try {
                                // Blocks whichever thread runs this callback for 500 ms before the
                                // next attempt.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.getMessage());
                            }
                            // Passing this reuses the same callback and keeps the chain going.
                            // Counts 1 to 6 retry and the seventh 400 makes the count 7, which
                            // stops the chain, so one report makes at most seven posts.
                            HttpMethod.doPostMethod(url, requestJson.toString(), this);
                        } else {
                            offlineCount = 0;
                        }
                    } else {
                        offlineCount = 0;
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the JSON body lands here, before anything is posted.
            Log.i(TAG, "Notify shutdown vm failed! Exception: " + e.getMessage());
        }
    }


    /**
     * Queries the sign records for the two AgreementInfo entries, named terms and privacy, with
     * setObtainVersion set to true.
     */
    public static void queryAgreementSignRecord(final String token, final WIInterface.OnResultCallback<ConsumerQueryResponse> listener) {
        Log.i(TAG, "queryAgreementSignRecord");

        ConsumerQueryRequest consumerQueryRequestt = new ConsumerQueryRequest();
        AgreementInfo terms = new AgreementInfo(362, "cn", 0);
        AgreementInfo privacy = new AgreementInfo(10169, "cn", 0);
        ArrayList<AgreementInfo> agreementInfoList = new ArrayList<>();
        agreementInfoList.add(terms);
        agreementInfoList.add(privacy);
        consumerQueryRequestt.setAgrInfo(agreementInfoList);
        consumerQueryRequestt.setObtainVersion(true);
        try {
            Gson gson = new Gson();
            final String gsonStr = gson.toJson(consumerQueryRequestt);
            Log.d(TAG, "gsonStr: " + gsonStr);
            // nsp_svc picks the query operation. The token and JSON are URL-encoded in UTF-8 so
            // that characters such as & or = inside them cannot break the form fields.
            HttpMethod.doPostMethod(ConfigFileUtils.getAgreementUrl(),
                    "nsp_svc=as.user.query"
                            + "&access_token=" + URLEncoder.encode(token, "UTF-8")
                            + "&request=" + URLEncoder.encode(gsonStr, "UTF-8"),
                    new HttpMethod.OnResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            String responseStr = (String) response;
                            Log.e(TAG, "queryAgreementSignRecord response: " + responseStr);
                            ConsumerQueryResponse consumerQueryResResponse = null;
                            try {
                                JSONObject jObject = new JSONObject(responseStr);
                                // The response is mapped only when errorCode is 0; a nonzero code,
                                // a missing errorCode or non-JSON text all leave the result null.
                                if (jObject.getInt("errorCode") == 0) {
                                    Gson gson = new Gson();
                                    consumerQueryResResponse = gson.fromJson(responseStr, ConsumerQueryResponse.class);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "JSONException: " + e);
                            }

                            if (listener != null) {
                                listener.onResult(consumerQueryResResponse);
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when encoding or posting throws; the listener is then never called.
            Log.e(TAG, "Exception: " + e);
        }
    }

    /**
     * Fetches the sign key for the given desktop name.
     */
    public static void retrieveSignKey(String baseUrl, String imageName, final WIInterface.OnResultCallback<String> listener) {
        String url = baseUrl + "/rest/v1.0/desktops/sign-key?name=" + imageName;
        HttpMethod.OnResponseCallback callback = new HttpMethod.OnResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String signKey = null;
                String resultStr = (String) response;
                String error_msg = null;
                try {
                    JSONObject object = new JSONObject(resultStr);
                    signKey = object.getString("sign_key");
                    // Read after sign_key, so a response that lacks error_msg still delivers the
                    // key, because getString throws only after signKey is set. A missing sign_key
                    // or non-JSON text gives the listener null.
                    error_msg = object.getString("error_msg");

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException" + e.getMessage());
                }
                Log.v(TAG, "retrieveSignKey: get sign key error_msg: " + error_msg);
                if (listener != null) {
                    listener.onResult(signKey);
                }
            }
        };
        HttpMethod.doGetMethod(url, callback);
    }

    /**
     * Posts a sign request, form-encoded like the query but with the sign operation, and passes
     * the parsed BaseResponse, or null on a parse failure, to the listener.
     */
    public static void signAgreement(final String token, ConsumerSignRequest req, final WIInterface.OnResultCallback<BaseResponse> listener) {
        try {
            Gson gson = new Gson();
            final String gsonStr = gson.toJson(req);
            HttpMethod.doPostMethod(ConfigFileUtils.getAgreementUrl(),
                    "nsp_svc=as.user.sign"
                            + "&access_token=" + URLEncoder.encode(token, "UTF-8")
                            + "&request=" + URLEncoder.encode(gsonStr, "UTF-8"),
                    new HttpMethod.OnResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            String responseStr = (String) response;
                            Log.e(TAG, "signAgreement response: " + responseStr);
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = JsonHelper.parseObject(responseStr, BaseResponse.class);
                            } catch (Exception e) {
                                Log.e(TAG, "JSONException: " + e);
                            }

                            if (listener != null) {
                                listener.onResult(baseResponse);
                            }
                        }
                    });
        } catch (Exception e) {
            // If encoding or posting throws, the exception is logged and the listener is not
            // called.
            Log.e(TAG, "Exception: " + e);
        }
    }

    /**
     * Sends deviceToken to the server together with the customer id; the response is only logged,
     * so the caller gets no result.
     */
    public static void uploadDeviceToken(Context context, String serverUrl, String deviceToken) {
        Log.i(TAG, "Begin upload device token.");
        try {
            // The context must be the AhdpApplication object itself; any other Context throws
            // ClassCastException, which this method does not catch.
            AhdpApplication application = (AhdpApplication) context;
            String reportTokenUrl = serverUrl + "/rest/v1.0/devices";
            JSONObject reportTokenJson = new JSONObject();
            reportTokenJson.put("openId", application.getCustomerId());
            reportTokenJson.put("deviceToken", deviceToken);
            // The log writes *** in place of the body, which holds the customer id and device
            // token.
            Log.i(TAG, "report-id-token request: ***");
            HttpMethod.doPostMethod(reportTokenUrl, reportTokenJson.toString(), new HttpMethod.OnResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    Log.e(TAG, "report-id-token response: " + (String) response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
