/*
 * Base for VM connection operations: it stores the last state, error argument and value, and
 * reports each change to the service's local callback and to every registered remote callback.
 * Subclasses supply connectHdp; launchVm first moves to state 2 and then hands connectHdp a URL
 * passed through decodeUrl. Callers shown here wrap updateState in stateLock, which is the
 * service's own lock when the service provides one, so the operate and service serialize on one
 * object. release cancels the timer and drops the service.
 */
package com.huawei.ahdp.session.operate;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.session.VmCallback;
import com.huawei.ahdp.session.error.SessionException;
import com.huawei.ahdp.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;

/**
 * 虚拟机启动、建链、断链、重连等操作的连接基类。
 *
 */
public abstract class AbstractVmOperate implements VmOperateApi {
    /**
     * 虚拟机启动参数
     */
    protected HwCloudParam cloudParam = null;

    /*
     * 连接状态
     */
    protected int state = 0;
    /**
     * stateArg and value hold the last error and advice passed to updateState; refreshState
     * resends them together with state.
     */
    protected int stateArg = 0;
    protected String pendingUrl;
    protected int value;
    protected boolean initialized;

    /*
     * 线程同步对象
     */
    protected final Object stateLock;

    /*
     * 定时器
     */
    protected Timer timer = null;

    protected VmService service;

    public AbstractVmOperate(VmService service) {
        // A null service is rejected at once, since updateState and the constructor's lock lookup
        // both reach through it.
        if (service == null) {
            throw new SessionException("mService is null");
        }
        this.service = service;
        if (service.getLock() == null) {
            stateLock = new Object();
        } else {
            stateLock = this.service.getLock();
        }
        Log.i("AbstractVmOperate", "AbstractVmOperate init " + this.service.isScreenOff());
    }

    /**
     * 解码URL
     *
     * @param url 经过编码的URL
     * @return 解码后的URL
     */
    protected String decodeUrl(String url) {
        try {
            // Escaping a % not followed by two hex digits as %25, and + as %2B, keeps them
            // literal: a%zz+b becomes a%25zz%2Bb, which decodes back to a%zz+b instead of throwing
            // or turning + into a space.
            url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("AbstractVmOperate", "Failed to decode url while starting HDP connection: " + url);
            // Use the original url.
        } catch (Exception e) {
            // A null url makes replaceAll throw, caught here, and null is returned; if only the
            // decode step fails, the escaped string is returned.
            Log.w("AbstractVmOperate", "Failed to decode url while starting HDP connection(e): " + url);
        }
        return url;
    }

    /*
     * 以当前状态重新通知回调
     */
    public void refreshState() {
        synchronized (stateLock) {
            // Passing init as true marks this as a replay of the current state; transitions in the
            // code shown pass false.
            updateState(state, stateArg, value, true);
        }
    }

    /*
     * 更新连接状态并通知回调
     */
    public void updateState(final int newState, final int error,
                            final int advice, final boolean init) {
        Log.v("AbstractVmOperate", "UPDATE STATE: " + VmOperateImplV1.stateName(state) + " -> "
                + VmOperateImplV1.stateName(newState) + ", ARG: " + error + ", VAL: "
                + advice + ", INIT: " + init);
        // The new values are stored before any callback runs, and these stored values are what
        // refreshState later replays.
        state = newState;
        stateArg = error;
        value = advice;

        VmService.VmCallback callback = service.getCallback();
        RemoteCallbackList<VmCallback> callbacks = service.getCallbacks();
        if (null != callback) {
            callback.onDetailChanged(newState, error, advice, init);
        }

        // beginBroadcast must be paired with finishBroadcast; a RemoteException from one callback
        // is logged and the remaining callbacks are still notified.
        final int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; ++i) {
            try {
                callbacks.getBroadcastItem(i).vmStateChanged(cloudParam, state, error, advice);
            } catch (final RemoteException e) {
                Log.w("AbstractVmOperate", "Failed to notify state changed: " + e.getMessage());
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * 获取云电脑参数
     *
     * @return 返回云电脑参数
     */
    public HwCloudParam getCloudParam() {
        return cloudParam;
    }

    /*
     * 设置会话类型及虚拟机名称
     */
    protected void applySessionType(HwCloudParam cloudParam) {
        // The app flag is true only for SESSION_SBC_APP; the session-start tasks later read it
        // through isSessionTypeApp when setting instance status.
        SessionType.setSessionTypeApp(cloudParam.sessionType == SessionType.SESSION_SBC_APP);
        SessionType.setSessionType(cloudParam.sessionType);
        SessionType.setVmName(cloudParam.vmName);
    }

    protected void launchVm(String url) {
        Log.i("AbstractVmOperate", "Begin prvLaunch VM");
        synchronized (stateLock) {
            // State 2 is reported under the lock before connecting, so observers see it before
            // connectHdp runs.
            updateState(2, 0, 0, false);
        }
        connectHdp(decodeUrl(url));
    }

    /**
     * 建立HDP连接
     *
     * @param url 虚拟机连接URL
     */
    protected abstract void connectHdp(String url);

    /**
     * 虚拟机服务释放所有资源
     */
    public void release() {
        if (null != timer) {
            // After release the service is null, so updateState, refreshState and launchVm would
            // then fail with NullPointerException.
            timer.cancel();
        }
        service = null;
    }
}
