/*
 * Bound service that holds one VM session protocol object and offers two binders: a LocalBinder
 * that returns the service to in-process clients, and an IVmService binder. That binder's startVm
 * picks VmOperateImplV1 or V2 by the HDP version of the parameters and then prepares the session.
 * A single in-process VmCallback and a RemoteCallbackList of remote callbacks are guarded by the
 * lock object that getLock hands out. onCreate starts a "vm-srv" handler thread and a screen-state
 * receiver; onDestroy quits the thread, unregisters the receiver and releases the protocol. stopVm
 * ends the session by killing the current process.
 */
package com.huawei.ahdp.session;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.session.operate.AbstractVmOperate;
import com.huawei.ahdp.session.operate.VmOperateApi;
import com.huawei.ahdp.session.operate.VmOperateImplV1;
import com.huawei.ahdp.session.operate.VmOperateImplV2;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.ahdp.wi.cs.App;

import common.util.text.builder.ErrorLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VmService extends Service {
    /**
     * Static, so shared by every instance in the process.
     */
    public static List<App> runningApps = new ArrayList<>();
    public static SharedStats sharedStats = new SharedStats();
    /**
     * -1 means no app id; it is set from the "back_to_sbc_app_id" extra of an action_login_sbc
     * start intent, which also yields -1 when the extra is missing.
     */
    public int backToSbcAppId = -1;
    private AhdpApplication app;
    protected VmCallback callback;
    protected final RemoteCallbackList<com.huawei.ahdp.session.VmCallback> callbacks;
    /**
     * Atomic, so isSessionActive on a binder thread sees what setSessionActive wrote from another
     * thread.
     */
    AtomicBoolean sessionActive = new AtomicBoolean(false);
    /**
     * Written by both the binder's setRailMode and setVmInstanceStatus, and read back by
     * isRunning.
     */
    private boolean vmInstanceStatus = false;
    private Handler workHandler;

    public static class SharedStats {
        int height;
        boolean enabled;
        int flags;
        int mode;
        int width;
    }

    public VmService() {
        this.callbacks = new RemoteCallbackList<>();
        // Created before lock is assigned; addCallback and removeCallback read lock only when
        // called, and the constructor has set it by then.
        this.remoteBinder = new VmBinder() {

            public boolean isSessionActive() {
                return VmService.this.sessionActive.get();
            }

            public String queryString(int option) {
                Log.v("VmSrv", "getTestValue option " + option + ", mTestInterface " + VmService.this.testInterface);
                // Returns "not_ready" until setTestInterface supplies a provider; after that the
                // option goes to getKeyName.
                if (VmService.this.testInterface == null) {
                    return "not_ready";
                }
                return VmService.this.testInterface.getKeyName(option);
            }

            @Override // com.huawei.ahdp.session.IVmService
            public boolean startVm(HwCloudParam hwCloudParam) {
                // Pick the operate implementation that matches the protocol version of the target
                if (hwCloudParam == null || !VersionUtils.isHdpV2(hwCloudParam)) {
                    // A null parameter takes this branch but creates nothing. startVm then returns
                    // false if no protocol exists, or calls prepareSession(null) on the existing
                    // one.
                    if (hwCloudParam != null) {
                        VmOperateApi vmOperateApi = VmService.this.protocol;
                        if (vmOperateApi == null) {
                            // An existing V1 is reused; a V2 is released and replaced, so the
                            // field holds one protocol at a time.
                            VmService.this.protocol = new VmOperateImplV1(VmService.this);
                        } else if (!(vmOperateApi instanceof VmOperateImplV1)) {
                            ((AbstractVmOperate) vmOperateApi).release();
                            VmService.this.protocol = null;
                            VmService.this.protocol = new VmOperateImplV1(VmService.this);
                        }
                    }
                } else {
                    VmOperateApi vmOperateApi = VmService.this.protocol;
                    if (vmOperateApi == null) {
                        // Same rule for V2: an existing V2 is kept across startVm calls, and a V1
                        // is released first.
                        VmService.this.protocol = new VmOperateImplV2(VmService.this);
                    } else if (!(vmOperateApi instanceof VmOperateImplV2)) {
                        ((AbstractVmOperate) vmOperateApi).release();
                        VmService.this.protocol = null;
                        VmService.this.protocol = new VmOperateImplV2(VmService.this);
                    }
                }
                // prepareSession runs on the protocol chosen above, if one exists.
                VmOperateApi current = VmService.this.protocol;
                if (current == null) {
                    return false;
                }
                return current.prepareSession(hwCloudParam);
            }

            @Override // com.huawei.ahdp.session.IVmService
            public void stopVm() {
                Log.i("VmSrv", "vmTerm begin...");
                if (VmService.this.protocol != null) {
                    // The protocol is stopped first, while the process is still alive.
                    VmService.this.protocol.stop();
                }
                Log.i("VmSrv", ErrorLogUtil.newBuilder("Killing process: ").append(Process.myPid()).toString());
                Process.killProcess(Process.myPid());
                VmService.this.stopSelf();
            }

            @Override // com.huawei.ahdp.session.IVmService
            public void setRailMode(boolean status) {
                Log.v("VmSrv", "setVmInstanceStatus: " + status);
                VmService.this.vmInstanceStatus = status;
            }

            @Override // com.huawei.ahdp.session.IVmService
            public boolean isRunning() {
                return VmService.this.vmInstanceStatus;
            }

            @Override // com.huawei.ahdp.session.IVmService
            public void addCallback(com.huawei.ahdp.session.VmCallback vmCallback) {
                // Null callbacks are ignored; register and unregister share the lock used by
                // setCallback and removeCallback.
                if (vmCallback != null) {
                    synchronized (VmService.this.lock) {
                        VmService.this.callbacks.register(vmCallback);
                    }
                }
            }

            @Override // com.huawei.ahdp.session.IVmService
            public void removeCallback(com.huawei.ahdp.session.VmCallback vmCallback) {
                if (vmCallback != null) {
                    synchronized (VmService.this.lock) {
                        VmService.this.callbacks.unregister(vmCallback);
                    }
                }
            }
        };
        this.lock = new Object();
        this.screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // screenOff turns true only on ACTION_SCREEN_OFF and false on screen on or user
                // present; any other action leaves it unchanged.
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    VmService.this.screenOff = false;
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    VmService.this.screenOff = true;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    VmService.this.screenOff = false;
                }
            }
        };
    }

    private boolean screenOff;
    private KeyNameProvider testInterface;

    public interface VmCallback {
        void onDetailChanged(int state, int arg, int argValue, boolean init);

        void onStatusChanged(int i, int i2);

        void reGetAccessToken();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only action_login_sbc intents are handled. The extra is stored even when no protocol
        // exists yet, and handleIntent runs only if one does.
        if (intent != null && "action_login_sbc".equals(intent.getAction())) {
            this.backToSbcAppId = intent.getIntExtra("back_to_sbc_app_id", -1);
            VmOperateApi vmOperateApi = this.protocol;
            if (vmOperateApi != null) {
                vmOperateApi.handleIntent(intent);
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until it
        // is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The intent action picks the binder: this class's name gives the LocalBinder, the
        // IVmService name gives the remote binder, and any other action binds nothing.
        if (VmService.class.getName().equals(intent.getAction())) {
            return this.serviceBinder;
        }
        if (IVmService.class.getName().equals(intent.getAction())) {
            return this.remoteBinder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("VmSrv", "onCreate begin.");
        this.app = (AhdpApplication) getApplication();
        // Work thread whose handler getHandler returns; it lives until onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("vm-srv");
        handlerThread.start();
        this.workHandler = new Handler(handlerThread.getLooper());
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered here and unregistered in onDestroy, so screenOff is tracked only while the
        // service exists.
        registerReceiver(this.screenReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // quitSafely still runs messages already due; later posts to the handler are not
        // delivered.
        this.workHandler.getLooper().quitSafely();
        unregisterReceiver(this.screenReceiver);
        VmOperateApi vmOperateApi = this.protocol;
        if (vmOperateApi != null) {
            ((AbstractVmOperate) vmOperateApi).release();
        }
    }

    public class LocalBinder extends Binder {
        public VmService getService() {
            return VmService.this;
        }
    }

    /**
     * The service's own IVmService binder: it also answers transactions 8 and 9.
     */
    public abstract static class VmBinder extends IVmService.IVmServiceStub {
        public abstract boolean isSessionActive();

        public abstract String queryString(int option);
    }

    public Handler getHandler() {
        return this.workHandler;
    }

    public void setTestInterface(KeyNameProvider keyNameProvider) {
        this.testInterface = keyNameProvider;
    }

    public void setCallback(VmCallback vmCallback) {
        synchronized (this.lock) {
            this.callback = vmCallback;
        }
        // The callback is swapped under the lock, and the protocol's refreshState then runs
        // outside it.
        VmOperateApi vmOperateApi = this.protocol;
        if (vmOperateApi != null) {
            ((AbstractVmOperate) vmOperateApi).refreshState();
        }
    }

    public void setSessionActive(boolean active) {
        this.sessionActive.set(active);
    }

    private final IBinder serviceBinder = new LocalBinder();
    VmOperateApi protocol;
    private final VmBinder remoteBinder;

    public Object getLock() {
        return this.lock;
    }

    public void removeCallback(VmCallback vmCallback) {
        synchronized (this.lock) {
            // Clears the field only if it still holds the callback passed in, so removing an older
            // callback does not drop a newer one set by setCallback.
            if (this.callback == vmCallback) {
                this.callback = null;
            }
        }
    }

    public void setVmInstanceStatus(boolean status) {
        this.vmInstanceStatus = status;
    }

    public AhdpApplication getApp() {
        return this.app;
    }

    /**
     * Monitor shared by setCallback, removeCallback and the binder's callback registration;
     * getLock hands it to other code.
     */
    private final Object lock;
    private BroadcastReceiver screenReceiver;

    public RemoteCallbackList<com.huawei.ahdp.session.VmCallback> getCallbacks() {
        return this.callbacks;
    }

    public VmCallback getCallback() {
        return this.callback;
    }

    public boolean isScreenOff() {
        return this.screenOff;
    }

    public HwCloudParam getConnectParam() {
        VmOperateApi vmOperateApi = this.protocol;
        // Null, with an error log, when no protocol has been created yet.
        if (vmOperateApi == null) {
            Log.e("VmSrv", "get connect param error");
            return null;
        }
        return ((AbstractVmOperate) vmOperateApi).getCloudParam();
    }
}
