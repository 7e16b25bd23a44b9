/*
 * Process-wide holder of the session token and the timers that use it. startTokenUpdate stores the
 * encrypted token, schedules its renewal and fetches the VM list once; startRefreshVmList polls
 * the VM list every 5 s. Each request decrypts the token field at send time, so later requests
 * pick up a renewed token. Each start method has a matching stop that cancels its timer.
 */
package com.huawei.ahdp.control;

import android.content.Context;

import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.WIInterface;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟机列表管理类
 */
public final class VmListManager {
    private static VmListManager instance;
    public Context context;
    protected Timer updateTimer = null;
    /**
     * Kept encrypted; KmcEncrypter.decrypt is applied only when a request is built.
     */
    String token;
    private Timer refreshTimer = null;

    VmListManager(Context context) {
        this.context = context;
    }

    // 获取实例
    public static VmListManager getInstance(Context context) {
        // Not synchronized. Every call after the first swaps in the caller's context, so device id
        // lookups use the most recent caller's context.
        if (instance == null) {
            instance = new VmListManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void startTokenUpdate(String serverUrl, String encryptedToken) {
        Log.i("UpdateVmList", "Start update token timer. serverUrl:" + serverUrl);
        this.token = encryptedToken;

        // 启动定时器3分钟更新token
        updateTimer = new Timer();
        TimerTask task = new SessionTokenHolder(this) {
            @Override
            public void run() {
                try {
                    JSONObject updateTokenObject = new JSONObject();
                    // token here is the manager's field, read on each run, not the local declared
                    // further down.
                    updateTokenObject.put("oldTokenId", KmcEncrypter.decrypt(token));
                    WIInterface.updateToken(serverUrl, updateTokenObject.toString(),
                        new TokenUpdateCallback(this));
                } catch (JSONException e) {
                    Log.w("UpdateVmList", "Update token exception: " + e.getMessage());
                }
            }
        };

        // 启动token更新定时器
        updateTimer.schedule(task, 5000, 180000);

        // 立即更新虚拟机列表
        String token = KmcEncrypter.decrypt(this.token);
        WIInterface.getVmList(serverUrl, android.support.design.animation.DeviceIdUtils.getDeviceId(context), token,
            new VmListCallback(this, null, 1, serverUrl));
    }

    /**
     * The token refresh task. TokenUpdateCallback stores the refreshed token on vmListManager.
     */
    abstract static class SessionTokenHolder extends TimerTask {
        final VmListManager vmListManager;

        SessionTokenHolder(VmListManager vmListManager) {
            this.vmListManager = vmListManager;
        }
    }

    public void stopTokenUpdate() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
        }
    }

    public void startRefreshVmList(final String serverUrl) {
        Log.i("UpdateVmList", "Start refresh vm list timer.");

        // 启动定时5秒更新虚拟机列表
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, first at once and then every 5000 ms.
                refreshVmList(VmListManager.this, serverUrl);
            }
        };

        // 启动5s定时更新虚拟机列表
        refreshTimer.schedule(task, 0, 5000);
    }

    public void stopRefreshVmList() {
        Log.i("UpdateVmList", "Stop refresh vm list timer.");
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    // 刷新虚拟机列表
    static void refreshVmList(VmListManager manager, String serverUrl) {
        // Reads manager.context for the device id, which getInstance may have replaced since the
        // timer started.
        String token = KmcEncrypter.decrypt(manager.token);
        WIInterface.getVmList(serverUrl, android.support.design.animation.DeviceIdUtils.getDeviceId(manager.context), token,
            new VmListCallback(manager, null, 1, serverUrl));
    }
}
