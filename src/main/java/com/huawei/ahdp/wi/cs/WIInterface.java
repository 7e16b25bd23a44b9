/*
 * Wraps the HTTP calls a mobile client makes to a WI server: logging in, listing desktops and
 * apps, logging on to a VM or an app, rebooting or stopping VMs, sessions, verification codes, and
 * server, policy and status queries. Each public method checks its inputs, builds a JSON body or
 * URL, and hands it to HttpMethod, whose callback passes the raw reply text to a private handler.
 * The handler parses the reply with JsonHelper and delivers a typed result to an OnResultCallback,
 * or to the static WIInterfaceListener for the listener-based calls. The static mTokenId is
 * written by the login paths and read by most later requests as their tokenId, so a login has to
 * complete before those requests carry a token. The static customFlag is added to login bodies,
 * and mRetryCount drives the retry loops of the two report methods.
 */
package com.huawei.ahdp.wi.cs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.JsonHelper;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WI接口 类
 */
public class WIInterface
{
    /**
     * TAG
     */
    public static final String TAG = "WIInterface";
    
    /**
     * Only slot for the WIInterfaceListener; the listener-based loginWi and both getVmList
     * overloads notify it, and every use checks it for null first, so leaving it null simply
     * silences those events.
     */
    private static WIInterfaceListener listener;
    
    /**
     * Upper bound for createTransactionId: "TID-" plus 11 time digits is 15 characters, and the
     * "-" separator makes 16, so at most 34 characters of the user name survive the cut.
     */
    private static final int TRANSACTIONID_MAX_LEN = 50;
    
    /**
     * Day of month, hour, minute, second and millisecond as 11 digits; there is no month or year,
     * so the same value repeats in later months.
     */
    private static final String DATE_FORMAT = "ddHHmmssSSS";
    
    /**
     * Monitor used only by rebootVM, around building the JSON body and handing it to HttpMethod.
     */
    private static final Object lock = new Object();
    
    /**
     * JSON key for the emergency-login value; appLogon and vmLogon add it only when the caller
     * passes a non-empty value.
     */
    private static final String EmergencyLogin = "isEmergencyLogin";
    
    public static final String EmergencyLoginOK = "ok";
    
    /**
     * Public and never assigned here; when callers set it to a non-empty value, both loginWi
     * overloads and loginReget send it as the customFlag field.
     */
    public static String customFlag;
    
    /**
     * Shared by rebootVm and shutDownVm; reset when a report starts and on an empty reply.
     */
    private static int mRetryCount;
    
    /**
     * Session token shared by all requests that send tokenId. handleTokenLoginResult and
     * handleLoginResponse store it on result code 0 or 410408, and loginReget stores it only on 0.
     * Until then it is null, and JSONObject.put with a null value leaves tokenId out of the body.
     */
    private static String mTokenId;
    
    /**
     * 登陆WI服务器的回调接口
     */
    public interface WIInterfaceListener
    {
        /**
         * 登陆WI服务器返回事件
         *
         * @param rsp LoginResponse
         * @param code int
         */
        void onLoginDone(LoginRSP rsp, int code);

        /**
         * 获取虚拟机列表
         *
         * @param rsp GetVMListResponse
         * @param code int
         */
        void onGetVmlistDone(GetVMListRsp rsp, int code);
    }
    
    /**
     * Callback that delivers a request result
     */
    public interface OnResultCallback<T> 
    {
        /**
         * The method that gives back function
         *
         * @param result specify the callback result
         */
        void onResult(T result);
    }
    
    /**
     * Second callback of onChangeUserPwd; its setPwd receives the new password after the server
     * accepts the change.
     */
    public interface OnPwdCallback<T> 
    {
        /**
         * The method that gives back function
         *
         * @param result specify the callback result
         */
        
        void setPwd(T result);
    }
    /**
     * 登录服务器，获取TOKEN
     * 
     * @param serverAddress 地址
     * @param domain 没有传空
     * @param userName 用户名
     * @param pwd 密码
     * @param dynamicCode 动态码
     * @param clientMac :MAC=123456789abcedf
     * @param vcode :vcode=12d3,表示验证码是12d3
     * @param versionCode 版本号
     * @param hasVcode 是否使用vcode
     * @param c 回调
     */
    public static void loginWi(String serverAddress,
                               String domain, 
                               String userName,
                               char[] pwd,
                               String dynamicCode,
                               String clientMac,
                               String vcode,
                               String deviceType,
                               int versionCode,
                               boolean hasVcode,
                               OnResultCallback<LoginRSP> c)
    {
        // Missing address, user name or password returns a LoginRSP with result code -2 before any
        // request is sent. Only a null password array is rejected; an empty one passes and is sent
        // as an empty string.
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(userName) || pwd == null)
        {
            if (c != null)
            {
                LoginRSP rsp = new LoginRSP();
                rsp.setResultCode(-2);
                c.onResult(rsp);
            }
            
            return;
        }
        
        try
        {
            // 组装post请求数据
            String url = "";
            // The URL is plain concatenation, so serverAddress has to carry its scheme, and a
            // trailing slash would give a double slash before services.
            url = serverAddress + "/services/api/auth/login";
            JSONObject json = new JSONObject();
            json.put("username", userName.trim());
            // The domain is sent only when versionCode is above 1 and it is non-empty; with
            // versionCode 1 a supplied domain is dropped.
            if (versionCode > 1)
            {
                if (!TextUtils.isEmpty(domain))
                {
                    json.put("domain", domain);
                }
            }
            
            // Unlike appLogon and vmLogon, the login body carries the password as plain text
            // rather than Base64.
            json.put("password", new String(pwd));
            
            if (!TextUtils.isEmpty(dynamicCode))
            {
                // The wire key is spelled dymanicCode in all three login builders; editing one
                // without the others changes what the server receives.
                json.put("dymanicCode", dynamicCode);
            }
            
            if (!TextUtils.isEmpty(clientMac))
            {
                json.put("macAddress", clientMac);
            }
            
            Log.i(TAG, "hasvcode:" + hasVcode);
            
            // With hasVcode the code goes under vcode and the MAC is sent a second time as
            // sessionId. Without it a non-empty code goes under verifyCode and no sessionId is
            // sent; for example hasVcode false with vcode "12d3" adds only {"verifyCode":"12d3"}.
            if (hasVcode)
            {
                if (!TextUtils.isEmpty(vcode))
                {
                    json.put("vcode", vcode);
                }
                
                if (!TextUtils.isEmpty(clientMac))
                {
                    json.put("sessionId", clientMac);
                }
            }

            else if (!TextUtils.isEmpty(vcode))
            {
                json.put("verifyCode", vcode);
            }
            
            if (!TextUtils.isEmpty(deviceType))
            {
                json.put("deviceType", deviceType);
            }

            if (!TextUtils.isEmpty(customFlag))
            {
                json.put("customFlag", customFlag);
            }
            
            // The reply goes to handleTokenLoginResult, which stores mTokenId before c sees the
            // parsed LoginRSP.
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleTokenLoginResult(c, response);
                }
                
            });
           
        }
        catch (JSONException e)
        {
            // Login fail
            if (c != null)
            {
                // A body-building failure is reported as -1, which callers can tell apart from the
                // -2 used for missing input.
                LoginRSP rsp = new LoginRSP();
                rsp.setResultCode(-1);
                c.onResult(rsp);
            }
        }
        
    }
    
    /**
     * 登录服务器，获取TOKEN
     * 
     * @param serverAddress 地址
     * @param domain 没有传空
     * @param userName 用户名
     * @param pwd 密码
     * @param dynamicCode 动态码
     * @param vcode :vcode=12d3,表示验证码是12d3
     * @param clientMac :MAC=123456789abcedf
     * @param versionCode 版本号
     */
    public static void loginWi(String serverAddress,
                               String domain, 
                               String userName,
                               char[] pwd,
                               String dynamicCode,
                               String clientMac,
                               String vcode,
                               String deviceType,
                               int versionCode,
                               boolean hasVcode)
    {
        // Listener variant of the login: every outcome reaches listener.onLoginDone instead of a
        // callback. Missing input gives (null, -2), a body that cannot be built gives (null, -1),
        // and replies go to handleLoginResponse.
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(userName) || pwd == null)
        {
            if (WIInterface.listener != null)
            {
                WIInterface.listener.onLoginDone(null, -2);
            }
            
            return;
        }
        
        try
        {
            // 组装post请求数据
            String url = "";
            url = serverAddress + "/services/api/auth/login";
            JSONObject json = new JSONObject();
            json.put("username", userName.trim());
            // Same domain rule as the callback overload: versionCode above 1 and a non-empty
            // domain.
            if (versionCode > 1 && !TextUtils.isEmpty(domain))
            {
    	    	 json.put("domain", domain);
            }
    	    
            json.put("password", new String(pwd));
            
            if (!TextUtils.isEmpty(dynamicCode))
            {
                json.put("dymanicCode", dynamicCode);
            }
            
            if (!TextUtils.isEmpty(clientMac))
            {
                json.put("macAddress", clientMac);
            }
            
            Log.i(TAG, "hasvcode:" + hasVcode);
            // Same vcode split as the other overload: vcode plus sessionId with hasVcode,
            // verifyCode alone without it.
            if (hasVcode)
            {
                if (!TextUtils.isEmpty(vcode))
                {
                    json.put("vcode", vcode);
                }
                
                if (!TextUtils.isEmpty(clientMac))
                {
                    json.put("sessionId", clientMac);
                }
            }
            else if (!TextUtils.isEmpty(vcode))
            {
                json.put("verifyCode", vcode);
            }
            
            if (!TextUtils.isEmpty(deviceType))
            {
                json.put("deviceType", deviceType);
            }
            
            if (!TextUtils.isEmpty(customFlag))
            {
                json.put("customFlag", customFlag);
            }
            
            // handleLoginResponse reads the static listener when the reply arrives, so a listener
            // swapped in meanwhile receives this result.
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
        	{
    			
    			@Override
    			public void onResponse(String response)
    			{
    			    handleLoginResponse(response);
    			}
    			
        	});
           
        }
        catch (JSONException e)
        {
            // Login fail
            if (WIInterface.listener != null)
            {
            	WIInterface.listener.onLoginDone(null, -1);
            }
        }
        
    }

    /**
     * 登录应用用户
     * 
     * @param serverAddress 地址
     * @param appModel
     * @param userName
     * @param domain
     * @param pwd
     * @param clientMac
     * @param clientName
     * @param clientIp
     * @param clientVersion
     * @param clientType
     * @param isEmergencyLogin
     * @param versionCode
     * @param c
     */
    public static void appLogon(String serverAddress, 
                                AppModel appModel,
                                String userName,
                                String domain,
                                char[] pwd, 
                                String clientMac, 
                                String clientName, 
                                String clientIp,
                                String clientVersion, 
                                String clientType,
                                String isEmergencyLogin,
                                int versionCode,
                                OnResultCallback<AppLogonRsp> c)
    {
        // Only the address and appModel are checked; userName has to be non-null because it is
        // trimmed below and only JSONException is caught here.
        if (TextUtils.isEmpty(serverAddress) || appModel == null)
        {
            if (c != null)
            {
                c.onResult(null);
            }
            
            return;
        }
        
        try
        {
            // 组装post请求数据
            String url = "";
            url = serverAddress + "/services/api/desktop/getApploginInfo";
            JSONObject json = new JSONObject();
            
            JSONObject userInfo = new JSONObject();
            // The password is encoded as UTF-8 bytes and then Base64 with Base64.DEFAULT, which
            // wraps long output and ends with a newline; "abc" becomes "YWJj" followed by a
            // newline. onChangeUserPwd uses NO_WRAP instead.
            String password = Base64.encodeToString(
                    null != pwd ? new String(pwd).getBytes(StandardCharsets.UTF_8) : null, Base64.DEFAULT);
            
            // The transactionId embeds the time and the user name, cut to 50 characters by
            // createTransactionId.
            json.put("transactionId", createTransactionId(userName));
            json.put("tokenId", mTokenId);
            json.put("appId", appModel.getAppId());
            userInfo.put("userName", userName.trim());
            // The domain goes at the top level of the body, not inside userInfo, and only when
            // versionCode is above 1.
            if (versionCode > 1)
            {
                if (null != domain && domain.length() != 0)
                {
                    json.put("domain", domain);
                }
            }

            userInfo.put("password", password);
            
            json.put("userInfo", userInfo);
            json.put("resourcePoolId", appModel.getResourcePoolId());
            json.put("appGroupId", appModel.getAppGroupId());
            json.put("appType", appModel.getAppType());
            
            // Each optional client field is sent only when it is non-null and non-empty, so the
            // server sees the key absent rather than blank.
            if (null != clientMac && 0 != clientMac.length())
            {
                json.put("clientMac", clientMac);
            }
            
            if (null != clientName && 0 != clientName.length())
            {
                json.put("clientName", clientName);
            }
            
            if (null != clientIp && 0 != clientIp.length())
            {
                json.put("clientIp", clientIp);
            }

            if (null != clientVersion && 0 != clientVersion.length())
            {
                json.put("clientVersion", clientVersion);
            }

            if (null != clientType && 0 != clientType.length())
            {
                json.put("clientType", clientType);
            }

            if (null != isEmergencyLogin && 0 != isEmergencyLogin.length())
            {
                json.put(EmergencyLogin, isEmergencyLogin);
            }

            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    AppLogonRsp rsp = null;
                    // Reply mapping: text containing "http cancel" becomes a synthetic response
                    // with code -10, the exact text "6033" one with code 6033, and anything else
                    // is parsed as JSON. A parse failure leaves rsp null, and c still receives
                    // that null.
                    if (response != null && response.contains("http cancel"))
                    {
                        rsp = new AppLogonRsp();
                        rsp.setResultCode(-10);
                    }
                    else if (response != null && response.equals("6033"))
                    {
                        rsp = new AppLogonRsp();
                        rsp.setResultCode(6033);
                    }
                    else
                    {
                        try
                        {
                            rsp = JsonHelper.parseObject(response, AppLogonRsp.class);
                        }
                        catch (JSONException e)
                        {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                    
                    if (c != null)
                    {
                        c.onResult(rsp);
                    }
                }
                
            });
           
        }
        catch (JSONException e)
        {
            // When the body cannot be built, the trace is printed and c is not invoked on this
            // path.
            e.printStackTrace();
        }
    }
    
    /**
     * 取换的Token
     * 
     * @param serverAddress String
     * @param username String
     * @param pwd char[]
     * @param context Context
     * @param versionCode int
     * @return boolean
     */
    public static boolean reGetToken(String serverAddress,String username,char[] pwd,Context context,int versionCode)
    {
        // Runs the login on the calling thread through loginReget, which waits for HttpMethod.post
        // to return the reply text.
        boolean rlt = false;
        
        // Re-login passes no domain and no dynamic code, so neither field is sent even for servers
        // above version 1.
        rlt = loginReget(context, serverAddress, null, username, pwd, null, versionCode);
        // After a successful re-login the app list and VM list are requested with null callbacks.
        // The app list result is dropped, and the VM list reaches only the static listener through
        // onGetVmlistDone.
        if (rlt)
        {
            // 获取App列表
            getAppList(serverAddress, null);
            
            // 调用getVmlist
            // 设备号
            String clientMac = DeviceIdUtils.getDeviceId(context);
            // The device id from DeviceIdUtils is sent as clientMac.
            getVmList(serverAddress, clientMac, null);
        }
        
        // Reports only the login outcome; the two follow-up requests are not awaited.
        return rlt;
    }
    
    /**
     * 取换的Token
     * 
     * @param serverAddress 地址
     * @return boolean
     */
    public static boolean loginReget(Context context,
                                     String serverAddress,
                                     String domain,
                                     String username,
                                     char[] pwd, 
                                     String dymanicCode,
                                     int versionCode)
    {
        boolean rlt = false;
        // Missing address, user name or password returns false without sending anything.
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(username) || pwd == null)
        {
            return rlt;
        }
        
        Log.i(TAG, "loginReget begin!");
        try
        {
            // 组装post请求数据
            String url = "";
            url = serverAddress + "/services/api/auth/login";
            JSONObject json = new JSONObject();            
            json.put("username", username.trim());
            // Domain rule matches the other logins: versionCode above 1 and a non-empty domain.
            if (versionCode > 1 && null != domain && domain.length() != 0)
            {
                json.put("domain", domain);
            }

            json.put("password", new String(pwd));

            if (dymanicCode != null && dymanicCode.length() != 0)
            {
                json.put("dymanicCode", dymanicCode);
            }

            if (!TextUtils.isEmpty(customFlag))
            {
                json.put("customFlag", customFlag);
            }
            
            // post请求
            String webServicesPost = HttpMethod.post(url, json.toString());
            
            // A reply that parses to null counts as failure and returns false.
            LoginRSP rsp = JsonHelper.parseObject(webServicesPost, LoginRSP.class);
            if (rsp == null)
            {
                return rlt;
            }
            int resultCode = rsp.getResultCode();
            // Only result code 0 stores the new token here; unlike the asynchronous login
            // handlers, code 410408 leaves mTokenId unchanged and returns false.
            if (resultCode == 0)
            {
                mTokenId = rsp.getTokenId();
                rlt = true;
            }
            else
            {
                Log.w(TAG, "Response login exception, rsp.getResultCode()=" + resultCode);
            }
        }
        catch (JSONException e)
        {
            // login failed, false is returned
        }
        
        return rlt;
    }
    
    /**
     * updateToken
     * 
     * @param serverAddress 地址
     * @param json
     * @param c
     */
    public static void updateToken(String serverAddress,
                                   String json,
                                   OnResultCallback<String> c)
    {
            // 组装post请求数据
            String url = serverAddress + "/services/api/auth/updateToken";

            // The caller supplies the whole request body; nothing here checks the address or body
            // or adds mTokenId.
            HttpMethod.doPostMethod(url, json, new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleUpdateTokenResult(c, response);
                }
            
            });
        
    }

    /**
     * Reads newTokenId from the reply JSON and passes it to c, or passes null when the reply lacks
     * that key or is not JSON. It does not update mTokenId, so the new token reaches only the
     * callback.
     */
    private static void handleUpdateTokenResult(OnResultCallback<String> c, String response) {
        try
        {
            String newTokenId = new JSONObject(response).getString("newTokenId");
            if (c != null)
            {
                c.onResult(newTokenId);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Update token exception: " + e.getMessage());
            if (c != null)
            {
                c.onResult(null);
            }
        }
    }

    /**
     * With a callback, a reply containing "http cancel" gives c a null at once; without one, that
     * text falls through to the parser. Result codes 0 and 410408 both store the returned tokenId
     * in mTokenId before c gets the LoginRSP, and a parse failure gives c a null.
     */
    private static void handleTokenLoginResult(OnResultCallback<LoginRSP> c, String response) {
        LoginRSP rsp = null;
        if (response != null && response.contains("http cancel") && c != null)
        {
            c.onResult(null);
            
            return;
        }
        
        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, LoginRSP.class);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        if (rsp != null && rsp.getResultCode() == 0)
        {
            mTokenId = rsp.getTokenId();
        }
        else if (rsp != null && rsp.getResultCode() == 410408)
        {
            // 保存tokenId
            mTokenId = rsp.getTokenId();
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    /**
     * Maps the reply onto listener.onLoginDone: cancel text gives (null, -10). Code 0 stores the
     * token and sends (rsp, 0). Code 410408 stores the token and sends (rsp, -1). Anything else,
     * including a failed parse, sends (rsp, -1) with rsp possibly null. Only success carries 0 as
     * the second argument, so a listener reads rsp.getResultCode() to tell 410408 from other
     * failures.
     */
    private static void handleLoginResponse(String response) {
        LoginRSP rsp = null;
        if (response != null && response.contains("http cancel"))
        {
            if (WIInterface.listener != null)
            {
                WIInterface.listener.onLoginDone(null, -10);
                
                return;
            }
        }
        
        try
        {
            rsp = JsonHelper.parseObject(response, LoginRSP.class);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        if (rsp != null && rsp.getResultCode() == 0)
        {
            mTokenId = rsp.getTokenId();
            // 登陆OK
            if (WIInterface.listener != null)
            {
                WIInterface.listener.onLoginDone(rsp, 0);
            }
        }
        else if (rsp != null && rsp.getResultCode() == 410408)
        {
            // 保存tokenId
        	mTokenId = rsp.getTokenId();
            if (WIInterface.listener != null)
            {
            	WIInterface.listener.onLoginDone(rsp, -1);
            }
        }
        else
        {
            if (WIInterface.listener != null)
            {
            	WIInterface.listener.onLoginDone(rsp, -1);
            }
        }
    }
    
    /**
     * 设置监听器
     * 
     * @param clickListener 监听器
     */
    public static void setListener(WIInterfaceListener clickListener)
    {
    	// Replaces any previous listener; passing null turns the listener events off.
    	WIInterface.listener = clickListener;
    }
    
    /**
     * 获取Autologin
     * 
     * @param address 地址
     */
    public static void getAutoLogin(String address, final OnResultCallback<GetServerInfoRsp> c)
    {
        Log.v(TAG, "getAutoLogin, address: " + address);
        
        // Same endpoint that checkVersion queries, but here the parsed reply is passed on
        // unchanged.
        String url = address + "/services/api/monitor/getServerInfos";
        
        HttpMethod.doGetMethod(url, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // If parsing returns null without throwing, c is never called; only a
                    // JSONException gives c a null.
                    GetServerInfoRsp rsp = JsonHelper.parseObject(response, GetServerInfoRsp.class);
                    if (c != null && rsp != null)
                    {
                        Log.v(TAG, "getMethodResponse: " + response + " autologin: " + rsp.getMobileAutoLogin());
                        c.onResult(rsp);
                    }
                    
                }
                catch (JSONException e)
                {
                    Log.e(TAG, e.getMessage());
                    if (c != null)
                    {
                        c.onResult(null);
                    }
                }
            }
            
        });
    }

    /**
     * Fetches the authentication configuration with a GET and hands the reply to parseAuthResult,
     * which splits the domain names before calling c.
     */
    public static void getAuthConfig(String serverAddress, final OnResultCallback<GetAuthInfoRsp> c)
    {
        Log.v(TAG, "getAutoLogin, address: " + serverAddress);
        String url = serverAddress + "/services/api/auth/authConfig";
        HttpMethod.doGetMethod(url, new HttpMethod.OnResponseCallback<String>()
        {

            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, response);
                parseAuthResult(c,response);
            }

        });
    }
    /**
     * 获得虚拟机列表
     * 
     * @param serverAddress 地址
     */
    public static void getVmList(String serverAddress, String clientMac, final OnResultCallback<GetVMListRsp> c)
    {
        // An empty address gives c a null without notifying the listener, unlike the build-failure
        // path below.
        if (TextUtils.isEmpty(serverAddress))
        {
            if (c != null)
            {
                c.onResult(null);
            }
            return;
        }
        
        try
        {
            String url = "";
            url = serverAddress + "/services/api/desktop/getVmList";
            JSONObject json = new JSONObject();
            // The token comes from mTokenId; a null clientMac is left out of the body, because
            // JSONObject.put drops null values.
            json.put("tokenId", mTokenId);
            // 设备号
            json.put("clientMac", clientMac);
            
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleVmListResponse(c, response);
                }
                
            });
            
        }
        catch (JSONException e)
        {
            // When the body cannot be built, both receivers are told: the listener gets (null, 0)
            // and c gets null.
            Log.e(TAG, "getVmList, JSONException: " + e.getMessage());
            if (WIInterface.listener != null)
            {
                WIInterface.listener.onGetVmlistDone(null, 0);
            }
            if (c != null)
            {
                c.onResult(null);
            }
            
        }
    }

    /**
     * Classifies the reply. Cancel text gives a null rsp with code -10; the exact text "6033"
     * gives an rsp with 6033; text containing "time out", or an empty string, gives an rsp with
     * 6031; anything else is parsed, and a failure yields null. The listener receives rsp together
     * with the code, but c receives rsp alone, so to c a cancel looks the same as a parse failure.
     */
    private static void handleVmListResponse(OnResultCallback<GetVMListRsp> c, String response) {
        GetVMListRsp rsp = null;
        int requestCode = 0;
        
        if (response != null && response.contains("http cancel"))
        {
            requestCode = -10;
        }
        else if (response != null && response.equals("6033"))
        {
            rsp = new GetVMListRsp();
            rsp.setResultCode(6033);
        }
        else if (response != null && response.contains("time out"))
        {
            rsp = new GetVMListRsp();
            rsp.setResultCode(6031);
        }
        else if (response != null && response.isEmpty())
        {
            rsp = new GetVMListRsp();
            rsp.setResultCode(6031);
        }
        else
        {
            try
            {
                rsp = JsonHelper.parseObject(response, GetVMListRsp.class);
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onResponse: " + e.getMessage());
            }
        }
        
        if (WIInterface.listener != null)
        {
            WIInterface.listener.onGetVmlistDone(rsp, requestCode);
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    /**
     * 获得虚拟机列表
     * 
     * @param serverAddress 地址
     */
    public static void getVmList(String serverAddress, String clientMac, String tokenId, final OnResultCallback<GetVMListRsp> c)
    {
        // Overload that sends a caller-supplied tokenId instead of mTokenId; the rest of the flow
        // matches the three-argument version.
        if (TextUtils.isEmpty(serverAddress))
        {
            if (c != null)
            {
                c.onResult(null);
            }
        	return;
        }
        
        try
        {
            String url = "";
            url = serverAddress + "/services/api/desktop/getVmList";
	        JSONObject json = new JSONObject();
	        // A null tokenId is dropped from the body by JSONObject.put, so the request then
	        // carries no token.
	        json.put("tokenId", tokenId);
	        // 设备号
	        json.put("clientMac", clientMac);
	        
	        HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
	        {
				
				@Override
				public void onResponse(String response)
				{
                    handleVmListWithListener(c, response);
				}
				
	        });
			
        }
        catch (JSONException e)
        {
        	Log.e(TAG, "getVmList, JSONException: " + e.getMessage());
            if (WIInterface.listener != null)
            {
            	WIInterface.listener.onGetVmlistDone(null, 0);
            }
            if (c != null)
            {
                c.onResult(null);
            }
        }
    }

    /**
     * Checked case by case, the mapping is the same as in handleVmListResponse: -10 for cancel,
     * 6033, 6031 for time out or empty text, otherwise the parsed result; the listener gets the
     * code and c gets rsp only.
     */
    private static void handleVmListWithListener(OnResultCallback<GetVMListRsp> c, String response) {
        GetVMListRsp rsp = null;
        int requestCode = 0;
        
        if (response != null && response.contains("http cancel"))
        {
            requestCode = -10;
        }
        else if (response != null && response.equals("6033"))
        {
            rsp = new GetVMListRsp();
            rsp.setResultCode(6033);
        }
        else if (response != null && response.contains("time out"))
        {
            rsp = new GetVMListRsp();
            rsp.setResultCode(6031);
        }
        else if (response != null && response.isEmpty())
        {
            rsp = new GetVMListRsp();
            rsp.setResultCode(6031);
        }
        else
        {
            try
            {
                rsp = JsonHelper.parseObject(response, GetVMListRsp.class);
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onResponse: " + e.getMessage());
            }
        }
        
        if (WIInterface.listener != null)
        {
        	WIInterface.listener.onGetVmlistDone(rsp, requestCode);
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }
    
    /**
     * AppVM登陆
     * 
     */
    public static void vmLogon(String serverAddress,
    								VmModel vmModel, 
    								String userName,
    								String domain,
    								char[] pwd, 
    								String clientMac, 
    								String clientName, 
    								String clientIp,
    								String clientVersion, 
    								String clientType,
    								String isEmergencyLogin,
    								int versionCode,
    								final OnResultCallback<VmLogonRsp> c)
    {
        // Only the address and vmModel are checked; userName has to be non-null because it is
        // trimmed when userInfo is built.
        if (TextUtils.isEmpty(serverAddress) || vmModel == null)
        {
        	if (c != null)
            {
                c.onResult(null);
            }
        	
            return;
        }
        
        try
        {
            // 组装post请求数据
            String url = "";
            url = serverAddress + "/services/api/desktop/loginVm";
            JSONObject json = new JSONObject();
            
            // The transactionId includes the user name, limited to 50 characters.
            json.put("transactionId", createTransactionId(userName));
            json.put("tokenId", mTokenId);
            // The VM is identified by its sid under the key id, together with its dgId.
            json.put("id", vmModel.getSid());
            json.put("dgId", vmModel.getDgId());

            // Base64.DEFAULT again, so the encoded password ends with a newline, as in appLogon.
            String password = Base64.encodeToString(
                    null != pwd ? new String(pwd).getBytes(StandardCharsets.UTF_8) : null, Base64.DEFAULT);

            JSONObject userInfo = new JSONObject();
            userInfo.put("userName", userName.trim());
            userInfo.put("password", password);
            json.put("userInfo", userInfo);
            
            // The domain sits at the top level next to userInfo, and only when versionCode is
            // above 1.
            if (versionCode > 1 && !TextUtils.isEmpty(domain))
            {
            	json.put("domain", domain);
            }
            
            if (!TextUtils.isEmpty(clientMac))
            {
                json.put("clientMac", clientMac);
            }
            
            if (!TextUtils.isEmpty(clientName))
            {
                json.put("clientName", clientName);
            }
            
            if (!TextUtils.isEmpty(clientIp))
            {
                json.put("clientIp", clientIp);
            }
            
            if (!TextUtils.isEmpty(clientVersion))
            {
                json.put("clientVersion", clientVersion);
            }
            
            if (!TextUtils.isEmpty(clientType))
            {
                json.put("clientType", clientType);
            }
            
            if (!TextUtils.isEmpty(isEmergencyLogin))
            {
                json.put(EmergencyLogin, isEmergencyLogin);
            }

            // The reply goes to handleVmLogonResult, which maps cancel and 6033 before parsing.
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleVmLogonResult(c, response);
                }
            
            });
        }
        catch (JSONException e)
        {
        	// When the body cannot be built, only a log line is written and c is not invoked.
        	Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Cancel text becomes code -10 and the exact text "6033" becomes code 6033; anything else,
     * including an empty reply, goes to the parser, and a failure gives c a null. Unlike the VM
     * list handlers, there is no 6031 mapping here.
     */
    private static void handleVmLogonResult(OnResultCallback<VmLogonRsp> c, String response) {
        VmLogonRsp rsp = null;
        if (response != null && response.contains("http cancel"))
        {
            rsp = new VmLogonRsp();
            rsp.setResultCode(-10);
        }
        else if (response != null && response.equals("6033"))
        {
            rsp = new VmLogonRsp();
            rsp.setResultCode(6033);
        }
        else
        {
            try
            {
                rsp = JsonHelper.parseObject(response, VmLogonRsp.class);
            }
            catch (JSONException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    /**
     * 请求重启虚拟机
     * 
     */
    public static void rebootVM(String serverAddress, 
                                String userName, 
                                String domain,
                                VmModel vmModel,
                                boolean isForceReboot, 
                                int versionCode,
                                final OnResultCallback<rebootVmRsp> c)
    {
        // Holds lock only while the body is assembled and handed to HttpMethod.
        synchronized (lock)
        {
            // Missing address or vmModel gives c a null inside the lock, with no request sent.
            if (TextUtils.isEmpty(serverAddress) || vmModel == null)
            {
                if (c != null)
                {
                    c.onResult(null);
                }

                return;

            }
        
            try
            {
                // 组装post请求数据
                String url = "";
                url = serverAddress + "/services/api/desktop/rebootVm";
                JSONObject json = new JSONObject();

                // The transactionId is built from the user name; stopUserVM sends none.
                json.put("transactionId", createTransactionId(userName));
                json.put("tokenId", mTokenId);

                String sid = vmModel.getSid();

                // The domain sent is the VM's own domain from vmModel, and only when versionCode
                // is above 1 and it is non-null.
                String vmDomain = vmModel.getVmDomain();

                String groupId = vmModel.getGroupId();

                // sid and groupId are left out only when null; an empty string is still sent.
                if (null != sid)
                {
                    json.put("sid", sid);
                }

                // A null userName is dropped from the body by JSONObject.put.
                json.put("userName", userName);

                if (versionCode > 1 && null != vmDomain)
                {
                    json.put("domain", vmDomain);
                }

                if (null != groupId)
                {
                    json.put("groupId", groupId);
                }

                // Sent as a JSON boolean.
                json.put("isForceReboot", isForceReboot);
                
                HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
                {
                
                    @Override
                    public void onResponse(String response)
                    {
                        handleRebootVmResult(c, response);
                    }
                    
                });
                
            }
            catch (JSONException e)
            {
                // When the body cannot be built, the trace is printed and c is not invoked.
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the reply directly, with no handling for cancel or 6033 text; any parse failure gives
     * c a null.
     */
    private static void handleRebootVmResult(OnResultCallback<rebootVmRsp> c, String response) {
        rebootVmRsp rsp = null;
        try
        {
            rsp = JsonHelper.parseObject(response, rebootVmRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onResponse: " + e.getMessage());
            
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    /**
     * 注销WI服务器上的会话
     * 
     */
    public static void logoffSession(String serverAddress, String farmId, String sessionInfoId, Context context)
    {
        Log.i(TAG, "[LogoffSession] address:" + serverAddress + " farmId:" + farmId + " sessionInfoId: " + sessionInfoId);
        // Only the address is checked; the call has no callback and does nothing when the address
        // is empty.
        if (TextUtils.isEmpty(serverAddress))
        {
            return;
        }
        
        try
        {
            String url = "";
            url = serverAddress + "/services/api/desktop/logoffSessions";
            JSONObject json = new JSONObject();
            // With a null user name the transactionId is just "TID-" plus the 11 time digits.
            json.put("transactionId", createTransactionId(null));
            json.put("tokenId", mTokenId);
            json.put("farmId", farmId);
            // The single sessionInfoId string is sent as the value of sessionInfoIdList.
            json.put("sessionInfoIdList", sessionInfoId);
            
            // The null callback means nothing here examines the reply; the logoff is
            // fire-and-forget.
            HttpMethod.doPostMethod(url, json.toString(), null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 获取会话信息
     * 
     */
    public static void getSessionInfo(String serverAddress, 
                                      String userName, 
                                      String domain, 
                                      int versionCode, 
                                      final OnResultCallback<SessionInfoRsp> c)
    {
        // No argument checks: a null serverAddress becomes the text "null" at the start of the
        // URL, because Java string concatenation renders null that way.
        try
        {
            String url = "";
            url = serverAddress + "/services/api/desktop/getSessionByUserName";
            JSONObject json = new JSONObject();
            json.put("tokenId", mTokenId);
            json.put("userName", userName);
            
            // The domain is added only when versionCode is above 1 and it is non-empty.
            if (versionCode > 1 && null != domain && domain.length() != 0)
            {
                json.put("domain", domain);
            }
            
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    SessionInfoRsp rsp = null;
                    
                    try
                    {
                        // A parse failure gives c a null; there is no cancel or 6033 mapping on
                        // this path.
                        rsp = JsonHelper.parseObject(response, SessionInfoRsp.class);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "onResponse: " + e.getMessage());
                    }
                    
                    if (c != null)
                    {
                        c.onResult(rsp);
                    }
                }
                
            });

        }
        catch (JSONException e)
        {
            if (c != null)
            {
                c.onResult(null);
            }

        }

    }
    
    /**
     * 取消请求
     * 
     */
    public static void cancelRequest()
    {
        // Runs the cancellation on a new thread, so the caller returns at once, before any
        // cancellation has taken effect.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                cancelPendingRequests();
            }
        }).start();
        ;
    }
    
    /**
     * cancelPendingRequests
     * 
     */
    private static void cancelPendingRequests()
    {
        // Delegates to HttpMethod.httpCancelRequest; the pending requests then surface through the
        // "http cancel" text that several handlers check for.
        HttpMethod.httpCancelRequest();
        return;
    }
    
    /**
     * 创建transactionId
     * 
     */
    private static String createTransactionId(String username)
    {
        Date date = new Date();
        
        // A new SimpleDateFormat on each call uses the default locale and time zone. For example,
        // the 5th day at 14:03:09.027 gives "TID-05140309027".
        String id = "TID-" + new SimpleDateFormat(DATE_FORMAT).format(date);
        
        // A null or empty user name gives the 15-character ID with no suffix and no truncation.
        if (username != null && !username.equals(""))
        {
            id = id + "-" + username;
            
            // Example: a 40-character user name makes 15 + 1 + 40 = 56 characters, which is cut to
            // 50, keeping the first 34 characters of the name.
            if (id.length() > TRANSACTIONID_MAX_LEN)
            {
                id = id.substring(0, TRANSACTIONID_MAX_LEN);
            }
        }
        
        return id;
    }
    
    /**
     * 获取应用图标
     * 
     * 
     * @param serverAddress 地址
     * @param appModels 应用列表
     * @param c 回调
     */
    public static void getAppIcon(String serverAddress, ArrayList<AppModel> appModels, final OnResultCallback<GetAppIconRsp> c)
    {
        // Missing address or a null list gives c a null; an empty list is still sent.
        if (TextUtils.isEmpty(serverAddress) || appModels == null)
        {
            if (c != null)
            {
                c.onResult(null);
            }
            
            return;
        }
        
        String url = "";
        url = serverAddress + "/services/api/desktop/getAppIcon";
        
        // JsonHelper.toJSON serialises the list, and its output is spliced into the body as raw
        // JSON.
        String appModelListJson = JsonHelper.toJSON(appModels);
        
        // The body is assembled by hand, so mTokenId is placed between quotes as-is; a null token
        // becomes the text null inside quotes rather than a missing key.
        String jsonStr = "{\"tokenId\":\"" + mTokenId + "\",\"appList\":" + appModelListJson + "}";
        
        HttpMethod.doPostMethod(url, jsonStr, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                handleAppIconResult(c, response);
            }
            
        });
    }

    /**
     * Parses the icon reply directly; a parse failure gives c a null.
     */
    private static void handleAppIconResult(OnResultCallback<GetAppIconRsp> c, String response) {
        GetAppIconRsp rsp = null;
        
        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, GetAppIconRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
            
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }
    
    /**
     * 请求重启虚拟机
     * 
     */
    public static void rebootVm(String serverAddress, String pairList)
    {
        // Missing address or body means no request and no retries.
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(pairList))
        {
            return;
        }
        
        String url = serverAddress + "/services/api/desktop/rebootVm";
        // Starts the count at zero before the first post; see the retry rule below.
        mRetryCount = 0;
        // pairList is posted as the request body exactly as the caller gives it.
        HttpMethod.doPostMethod(url, pairList, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                Log.v(TAG, "Report reboot response: " + response);
                // mRetryCount is shared with shutDownVm and counts every response. It is reset
                // when a report starts and when the server answers with an empty body.
                mRetryCount++;
                if (TextUtils.isEmpty(response))
                {
                    Log.v(TAG, "Report reboot success!");
                    mRetryCount = 0;
                }
                else if ("responseCode:400".equals(response))
                {
                    // Only the exact text "responseCode:400" is retried. Replies 1 to 6 each
                    // trigger another post, and reply 7 stops, so at most 7 posts are made in all;
                    // any other non-empty reply ends the loop without a retry.
                    if (mRetryCount < 7)
                    {
                        try
                        {
                            // The 500 ms wait blocks whatever thread delivers this callback.
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            Log.e(TAG, e.getMessage());
                        }
                        // Re-posts the same URL and body with this same callback object, so the
                        // next reply runs through this method again.
                        HttpMethod.doPostMethod(url, pairList, this);
                    }
                }
            }
            
        });
    }
    
    /**
     * 请求关闭虚拟机
     * 
     */
    public static void shutDownVm(String serverAddress, String pairList)
    {
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(pairList))
        {
            return;
        }
        // Posts to the same stopVm endpoint as stopUserVM, but with a caller-built body.
        String url = serverAddress + "/services/api/desktop/stopVm";
        // Reset shares the counter with rebootVm, so starting one report resets the other's count.
        mRetryCount = 0;
        HttpMethod.doPostMethod(url, pairList, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                Log.v(TAG, "Report shutDown response: " + response);
                // Same retry rule as rebootVm: only "responseCode:400" is retried, with at most 7
                // posts, each retry after a 500 ms sleep.
                mRetryCount++;
                if (TextUtils.isEmpty(response))
                {
                    Log.v(TAG, "Report shutDown success!");
                    mRetryCount = 0;
                }
                else if ("responseCode:400".equals(response))
                {
                    if (mRetryCount < 7)
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            Log.e(TAG, e.getMessage());
                        }
                        HttpMethod.doPostMethod(url, pairList, this);
                    }
                }
            }
            
        });
      
    }

    /**
     * Reports a desktop's connection state together with the minutes elapsed since costStartTime.
     * It throws JSONException if the body cannot be built, and c is called with true unless the
     * reply is exactly "responseCode:400".
     */
    public static void postVmStatusToWi(String serverAddress, boolean isConnected, long costStartTime, String vmName,
            String transactionId, String sign, final OnResultCallback<Boolean> c) throws JSONException
    {
        long curTime = System.currentTimeMillis();
        // Whole minutes, truncated by integer division: 150000 ms gives 150 s and then 2 minutes,
        // and anything under 60 s gives 0.
        long costTime = (curTime - costStartTime) / 1000 / 60;
        Log.v(TAG, "Post Vm status to Wi: start time: " + costStartTime + ", count time: " + costTime);
        String url = serverAddress + "/rest/v1.0/desktops/use-status";

        String connStatusInfo;

        if (isConnected)
        {
            connStatusInfo = "CONNECTED";
        }
        else
        {
            connStatusInfo = "DISCONNECTED";
        }

        // Report time in the device's default time zone, in the same text form placed both in the
        // signed string and in the body.
        String reportTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(curTime));

        // The signed string joins name, use_time, status, transaction_id and report_time in that
        // order with & and no URL encoding; the same five values go into the JSON body.
        StringBuilder table = new StringBuilder().append("name=").append(vmName);
        table.append("&use_time=").append(costTime);
        table.append("&status=").append(connStatusInfo);
        table.append("&transaction_id=").append(transactionId);
        table.append("&report_time=").append(reportTime);
        // The sign argument is the second input to KmcEncrypter.hmacSha256, and it is replaced by
        // that call's result, which is what goes out as the sign field.
        sign = KmcEncrypter.hmacSha256(table.toString(), sign);

        JSONObject jsonString = new JSONObject();
        jsonString.put("name", vmName);
        jsonString.put("use_time", costTime);
        jsonString.put("status", connStatusInfo);
        jsonString.put("transaction_id", transactionId);
        jsonString.put("report_time", reportTime);
        jsonString.put("sign", sign);

        Log.v(TAG, "Report status request: " + jsonString.toString());

        HttpMethod.doPostMethod(url, jsonString.toString(), new HttpMethod.OnResponseCallback<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.v(TAG, "Report status response: " + response);
                if (c != null)
                {
                    // true for any reply other than the exact text "responseCode:400", including
                    // empty, cancel or error text.
                    c.onResult(!"responseCode:400".equals(response));
                }
            }
        });
    }

    /**
     * 请求关闭用户虚拟机
     * 
     */
    public static void stopUserVM(String serverAddress, 
                                  String userName, 
                                  String domain,
                                  VmModel vmModel,
                                  boolean isForceStop, 
                                  int versionCode,
                                  final OnResultCallback<StopUserVMRsp> c)
    {
        // Missing address or vmModel gives c a null and sends nothing.
        if (TextUtils.isEmpty(serverAddress) || vmModel == null)
        {
            if (c != null)
            {
                c.onResult(null);
            }
            
            return;
            
        }
        
        try
        {
            // 组装post请求数据
            String url = "";
            url = serverAddress + "/services/api/desktop/stopVm";
            JSONObject json = new JSONObject();
            
            // Unlike rebootVM, no transactionId is sent and no lock is taken.
            json.put("tokenId", mTokenId);
            
            String sid = vmModel.getSid();
            
            // As in rebootVM, the domain comes from vmModel rather than the domain argument.
            String vmDomain = vmModel.getVmDomain();
            
            String groupId = vmModel.getGroupId();
            
            if (null != sid)
            {
                json.put("sid", sid);
            }
            
            json.put("userName", userName);
            
            if (versionCode > 1 && null != vmDomain)
            {
                json.put("domain", vmDomain);
            }
            
            if (null != groupId)
            {
                json.put("groupId", groupId);
            }
            
            // Sent as a JSON boolean.
            json.put("isForceStop", isForceStop);
            
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleStopUserVmResult(c, response);
                }
                
            });
            
        }
        catch (JSONException e)
        {
            // When the body cannot be built, the trace is printed and c is not invoked.
            e.printStackTrace();
        }
    }

    /**
     * Parses the stop reply directly; a parse failure gives c a null.
     */
    private static void handleStopUserVmResult(OnResultCallback<StopUserVMRsp> c, String response) {
        StopUserVMRsp rsp = null;
        
        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, StopUserVMRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onResponse: " + e.getMessage());
            
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    /**
     * 获取VCode
     * 
     * @param serverAddress 地址
     */
    public static void verifyCodeServlet(String serverAddress, final OnResultCallback<Bitmap> c)
    {
        String url;
        // No argument check; this GET goes through the HttpMethod variant that delivers the reply
        // as an InputStream.
        url = serverAddress + "/servlet/VerifyCodeServlet";

      
        HttpMethod.doGetVerifyCodeMethod(url, new HttpMethod.OnResponseCallback<InputStream>()
        {
            
            @Override
            public void onResponse(InputStream response)
            {
                handleVerifyCodeImage(c, response);
            }

        });
        
    }

    /**
     * Decodes the image stream with BitmapFactory.decodeStream, which returns null for undecodable
     * data, so c can get null from a present stream as well as from a missing one.
     */
    private static void handleVerifyCodeImage(OnResultCallback<Bitmap> c, InputStream response) {
        if (response != null)
        {
            Bitmap bitmap = BitmapFactory.decodeStream(response);
            
            if (c != null)
            {
                c.onResult(bitmap);
            }
        }
        else
        {
            if (c != null)
            {
                c.onResult(null);
            }
        }
    }
    
    /**
     * 通过VerifyCode判断
     */

    public static void verifyVcodeServlet(String serverAddress,
                                          String version,
                                          String sessionId, 
                                          final OnResultCallback<VerifyCodeRsp> c)
    {
        // Missing address or sessionId gives c a null and sends nothing.
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(sessionId))
        {
            if (c != null)
            {
                c.onResult(null);
            }
            
            return;
        }
        
        try
        {
            String url = "";
            url = serverAddress + "/services/api/auth/getVerifyCode";
            JSONObject json = new JSONObject();
            
            // A null version is dropped from the body by JSONObject.put.
            json.put("version", version);
            json.put("sessionId", sessionId);
            
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                   handleVerifyCodeResult(c, response);
                }
                
            });
            
        }
        catch (JSONException e)
        {
            // When the body cannot be built, the trace is printed and c is not invoked.
            e.printStackTrace();
        }
        
    }

    /**
     * Parses the verification reply directly; a parse failure gives c a null.
     */
    private static void handleVerifyCodeResult(OnResultCallback<VerifyCodeRsp> c, String response) {
        VerifyCodeRsp rsp = null;
        
        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, VerifyCodeRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onResponse: " + e.getMessage());
            
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    /**
     * Queries the same getServerInfos endpoint as getAutoLogin, but its reply goes through
     * handleServerInfoResult, which rewrites the result code and description.
     */
    public static void checkVersion(String serverAddress, final OnResultCallback<GetServerInfoRsp> mListener)
    {
        String url;
        url = serverAddress + "/services/api/monitor/getServerInfos";

        HttpMethod.doGetMethod(url, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                handleServerInfoResult(mListener, response);
            }
            
        });
    }

    /**
     * A reply that parses to null gives mListener a null. Otherwise the response keeps its fields
     * only when its result code is -1 or 404 and its resultDesc is exactly time_out, ssl_error or
     * IOException. In every other case the code is forced to 0 and resultDesc is replaced by the
     * raw reply text; for example code 404 with desc "not found" becomes code 0 with the full JSON
     * text. If parsing throws, serverInfoRsp is still null and mListener receives null.
     */
    private static void handleServerInfoResult(OnResultCallback<GetServerInfoRsp> mListener, String response) {
        GetServerInfoRsp serverInfoRsp = null;
        try
        {
            serverInfoRsp = JsonHelper.parseObject(response, GetServerInfoRsp.class);
            if (serverInfoRsp == null)
            {
                if (mListener != null)
                {
                    mListener.onResult(null);
                }
                return;
            }
            
            // false only when the server reported one of the known connection errors
            boolean isServerInfoRespJsonOk = true;
            // The do-while(false) lets each break skip straight to the check below.
            do {
                if (serverInfoRsp.getResultCode() != -1 && serverInfoRsp.getResultCode() != 404)
                {
                    break;
                }
                String serverInfoResult = serverInfoRsp.getResultDesc();
                if (TextUtils.isEmpty(serverInfoResult))
                {
                    break;
                }
                
                // Exact, case-sensitive matches only; a desc such as "time out" with a space is
                // not one of these.
                String[] expections = {"time_out", "ssl_error", "IOException"};
                for (String exception : expections)
                {
                    if (exception.equals(serverInfoResult))
                    {
                        isServerInfoRespJsonOk = false;
                        break;
                    }
                }
            } while (false);
            
            if (isServerInfoRespJsonOk)
            {
                serverInfoRsp.setResultCode(0);
                serverInfoRsp.setResultDesc(response);
            }
        }
        catch (JSONException e)
        {
            if (serverInfoRsp != null)
            {
                serverInfoRsp.setResultCode(-1);
                serverInfoRsp.setResultDesc(response);
            }
            Log.e(TAG, e.getMessage());
        }
        
        if (mListener != null)
        {
            mListener.onResult(serverInfoRsp);
        }
    }

    /**
     * 请求获取策略信息
     * 
     */
    public static void getPolicyInfos(String serverAddress, final OnResultCallback<GetPolicyInfosRsp> c)
    {
        String url;
        // The platform query parameter is fixed to ANDROID.
        url = serverAddress + "/services/api/monitor/getPolicyInfos?platform=ANDROID";

        
        HttpMethod.doGetMethod(url, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                handlePolicyInfosResult(c, response);
            }
            
        });
    }

    /**
     * Parses the policy reply directly; a parse failure gives c a null.
     */
    private static void handlePolicyInfosResult(OnResultCallback<GetPolicyInfosRsp> c, String response) {
        GetPolicyInfosRsp rsp = null;
        
        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, GetPolicyInfosRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }
    
    public static void checkWiState(String serverAddress, final OnResultCallback<Boolean> c)
    {
        String url;
        url = serverAddress + "/services/monitor/monitorStatus";

        if (!url.startsWith("https://") && !url.startsWith("http://"))
        {
            url = "https://" + url;
        }
        else if (!url.startsWith("https://") && url.startsWith("http://"))
        {
            url = "https://" + url.substring(7);
        }

        HttpMethod.doGetMethod(url, new HttpMethod.OnResponseCallback<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                handleWiStateResult(c, response);
            }
            
        });

    }

    /**
     * True only when the reply text contains exactly "WIState":"ok" with no spaces; a reply
     * formatted as "WIState": "ok" gives false, and a null reply gives false.
     */
    private static void handleWiStateResult(OnResultCallback<Boolean> c, String response) {
        boolean wiStateRlt = response != null && response.contains("\"WIState\":\"ok\"");
        if (c != null)
        {
            c.onResult(Boolean.valueOf(wiStateRlt));
        }
    }

    public static void getAppList(String serverAddress, final OnResultCallback<GetVMListRsp> c)
    {
        if (TextUtils.isEmpty(serverAddress))
        {
            if (c != null)
            {
                c.onResult(null);
            }
            return;
        }

        try
        {
            String url = "";
            // Reuses the getVmList endpoint with queryType "1" and no clientMac.
            url = serverAddress + "/services/api/desktop/getVmList";
            JSONObject json = new JSONObject();
            json.put("tokenId", mTokenId);
            
            json.put("queryType", "1");
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleAppListResult(c, response);
                }
                
            });
            
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getAppList: " + e.getMessage());
            if (c != null)
            {
                c.onResult(null);
            }
        }

    }

    /**
     * Parses directly, with no cancel, 6033 or timeout mapping and no listener call, unlike the
     * getVmList handlers; a parse failure gives c a null.
     */
    private static void handleAppListResult(OnResultCallback<GetVMListRsp> c, String response) {

        GetVMListRsp rsp = null;
        try
        {
            rsp = JsonHelper.parseObject(response, GetVMListRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onResponse: " + e.getMessage());
        }

        if (c != null)
        {
            c.onResult(rsp);
        }
    }

    public static void favoriteApp(String serverAddress,
                                   String userName, 
                                   String domain,
                                   AppModel appModel,
                                   boolean favoriteFlag, 
                                   int versionCode, 
                                   final OnResultCallback<FavorityRsp> c)
    {
        // Missing address or appModel gives c a null and sends nothing.
        if (TextUtils.isEmpty(serverAddress) || appModel == null)
        {
            if (c != null)
            {
                c.onResult(null);
            }
            
            return;
            
        }
        
        try
        {
            // 组装post请求数据
            String url = "";
            url = serverAddress + "/services/api/desktop/dealFavoriteApp";
            JSONObject json = new JSONObject();

            json.put("tokenId", mTokenId);
            
            json.put("appId", appModel.getAppId());
            
            json.put("userName", userName);
            
            // The domain is added only when versionCode is above 1 and it is non-empty.
            if (versionCode > 1 && null != domain && domain.length() != 0)
            {
                json.put("domain", domain);
            }

            // The boolean goes out as 1 or 0, and the app's farmId follows.
            json.put("favoriteFlag", favoriteFlag ? 1 : 0);
            json.put("farmId", appModel.getFarmId());

            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    handleFavoriteResult(c, response);
                }
                
            });
            
        }
        catch (JSONException e)
        {
            Log.e(TAG, "favoriteApp: " + e.getMessage());
            if (c != null)
            {
                c.onResult(null);
            }
        }
    }

    /**
     * Parses the favourite reply directly; a parse failure gives c a null.
     */
    private static void handleFavoriteResult(OnResultCallback<FavorityRsp> c, String response) {
        FavorityRsp rsp = null;

        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, FavorityRsp.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onResponse: " + e.getMessage());
        }
        
        if (c != null)
        {
            c.onResult(rsp);
        }
    }
    
    /**
     * Fills formatDomainNames from domainNames. Text containing "[" is read as a JSON array, so
     * ["dom1","dom2"] gives two entries; other non-empty text, such as dom1, becomes a one-element
     * array; empty text leaves it unset. Any exception, including a null domainNames making
     * contains throw, is caught, and c still receives rsp, so c is called exactly once with rsp or
     * null.
     */
    private static void parseAuthResult(final OnResultCallback<GetAuthInfoRsp> c, String response) {
        GetAuthInfoRsp rsp = null;
        try
        {
            rsp = JsonHelper.parseObject(response, GetAuthInfoRsp.class);
            if (rsp != null && rsp.getDomainNames().contains("["))
            {
                JSONArray jsonArray = new JSONArray(rsp.getDomainNames());
                String[] tempList = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    tempList[i] = jsonArray.getString(i);
                }
                rsp.setFormatDomainNames(tempList);
            }
            else if (rsp != null && !TextUtils.isEmpty(rsp.getDomainNames()))
            {
                String[] tempList = {rsp.getDomainNames()};
                rsp.setFormatDomainNames(tempList);
            }

            if (c != null)
            {
                c.onResult(rsp);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            if (c != null)
            {
                c.onResult(rsp);
            }
        }
    }

    public static void onChangeUserPwd(String serverAddress,
                                        String domain,
                                       String userName, 
                                       String oldPwd,
                                       String newPwd, 
                                       int versionCode,
                                       final OnResultCallback<Integer> c,
                                       final OnPwdCallback<String> p)
    {
        // Any empty argument returns -1 through c before anything is encoded or sent.
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd))
        {
            if (c != null)
            {
                c.onResult(-1);
            }
            return;
        }
        
        String oldPwdEncode;
        String newPwdEncode;
        
        try
        {
            // Uses NO_WRAP, so "abc" encodes to "YWJj" with no trailing newline, unlike the
            // DEFAULT flag used for the logon passwords.
            oldPwdEncode = Base64.encodeToString(oldPwd.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            newPwdEncode = Base64.encodeToString(newPwd.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            String url = serverAddress + "/services/api/auth/changePwd";
            JSONObject json = new JSONObject();
            json.put("username", userName);
            json.put("oldpwd", oldPwdEncode);
            json.put("newpwd", newPwdEncode);
            // The domain is added only when versionCode is above 1 and it is non-empty.
            if (versionCode > 1 && null != domain && domain.length() != 0)
            {
                json.put("domain", domain);
            }
            HttpMethod.doPostMethod(url, json.toString(), new HttpMethod.OnResponseCallback<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    // The plain new password is captured here so it can be handed to p after the
                    // server accepts it.
                    handleChangePwdResult(c, p, newPwd, response);
                }
                
            });
        }
        catch (JSONException e)
        {
            Log.w(TAG, "JSONException: " + e.getMessage());
            if (c != null)
            {
                c.onResult(-1);
            }
        }
    }

    /**
     * Cancel text gives c -1. A parsed code 0 gives c 0 and then passes newPwd to p.setPwd; p is
     * reached only when c is non-null, and it has to be non-null then. Any other parsed code goes
     * to c unchanged, and a parse failure gives -1. The reply is read as a LoginRSP only for its
     * result code.
     */
    private static void handleChangePwdResult(OnResultCallback<Integer> c, OnPwdCallback<String> p, String newPwd, String response) {
        if (response != null && response.contains("http cancel") && c != null)
        {
            c.onResult(-1);
            return;
        }
        
        LoginRSP rsp = null;
        // 解析返回数据
        try
        {
            rsp = JsonHelper.parseObject(response, LoginRSP.class);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onResponse: " + e.getMessage());
        }
        
        if (rsp != null && rsp.getResultCode() == 0)
        {
            if (c != null)
            {
                c.onResult(0);
                p.setPwd(newPwd);
            }
        }
        else if (rsp != null)
        {
            if (c != null)
            {
                c.onResult(rsp.getResultCode());
            }
        }
        else
        {
            if (c != null)
            {
                c.onResult(-1);
            }
        }
    }
}
