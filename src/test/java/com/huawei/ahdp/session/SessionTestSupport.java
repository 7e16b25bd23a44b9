package com.huawei.ahdp.session;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.IMemCacheService;
import com.huawei.ahdp.wi.MemCacheService;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.print.HwPrintManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** What the session tests share: the launcher's side of a session, and waiting for other threads. */
public final class SessionTestSupport {
    /** A device has an id; Robolectric's settings start empty. */
    public static void seedDeviceId() {
        // (Android answers Settings.System's android_id from Settings.Secure; Robolectric keeps them apart.)
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Android creates a bound service once and hands each intent the binder onBind gives it. */
    private static void register(Service service, Class<?> type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type).setAction(action);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /** VmService, bindable under both names the app binds it by. */
    public static VmService registerVmService() {
        VmService service = Robolectric.setupService(VmService.class);
        register(service, VmService.class, VmService.class.getName());
        register(service, VmService.class, IVmService.class.getName());
        return service;
    }

    /**
     * Binds VmService as the launcher does, its state reports going to states, on a device with an id, with the
     * services a session binds and the engine stand-ins logging to a new file (read by log()).
     */
    public static IVmService bindVmService(List<Integer> states) throws Exception {
        seedDeviceId();
        System.setProperty("ahdp.stub.log", File.createTempFile("engine", ".log").getPath());
        registerVmService();
        register(Robolectric.setupService(MemCacheService.class), MemCacheService.class,
                IMemCacheService.class.getName());
        register(Robolectric.setupService(HwPrintManagerService.class), HwPrintManagerService.class,
                "com.huawei.print.PRINT_MANAGER_SERVICE"); // the print service the manifest declares
        Application app = RuntimeEnvironment.getApplication();
        IVmService[] vm = new IVmService[1];
        app.bindService(new Intent(app, VmService.class).setAction(IVmService.class.getName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                vm[0] = IVmService.IVmServiceStub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitFor(() -> vm[0] != null);
        vm[0].addCallback(recorder(states));
        return vm[0];
    }

    private static VmCallback recorder(List<Integer> states) {
        return new VmCallback.VmCallbackStub() {
            @Override
            public void vmStateChanged(HwCloudParam param, int state, int error, int sessionId) {
                states.add(state);
            }

            @Override
            public void reGetAccessToken() {
            }
        };
    }

    /** Starts the link's VM and, on state 3, opens its session screen as WIActivity.onVmReady does. */
    public static SessionActivity openSession(IVmService vm, List<Integer> states, String link) throws Exception {
        HwCloudParam param = HwCloudParam.fromUrl("https://portal.example", link);
        assertTrue(vm.startVm(param));
        waitFor(() -> states.contains(3));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                .putExtra("cloud_login_mode", 1000).putExtra("extra_hw_cloud_param", param);
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    /** The engine is process-wide: a session left open would answer the next test. Ends it (state 8). */
    public static void endSession(List<Integer> states) {
        if (!states.contains(8)) {
            SessionState.getInstance().releaseSession();
            waitFor(() -> states.contains(8));
        }
        // the session's process ends with it on a phone: its desktop-list timers stop too
        VmListManager.getInstance(RuntimeEnvironment.getApplication()).stopRefreshVmList();
        VmListManager.getInstance(RuntimeEnvironment.getApplication()).stopTokenUpdate();
        System.clearProperty("ahdp.stub.log");
    }

    /** Ends the session the launcher started through service (see endSession(List)). */
    public static void endSession(VmService service) throws Exception {
        List<Integer> states = new CopyOnWriteArrayList<>();
        IVmService.IVmServiceStub.asInterface(service.onBind(new Intent(IVmService.class.getName())))
                .addCallback(recorder(states));
        endSession(states);
    }

    /** What the engine stand-ins logged to the file bindVmService gave them. */
    public static String log() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("ahdp.stub.log"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s (slow machines take their time). */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 20_000_000_000L; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            String log = System.getProperty("ahdp.stub.log");
            if (System.nanoTime() > end) {
                fail("timed out" + (log != null && new File(log).exists() ? "; engine log:\n" + log() : ""));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls LibHDP's callback as the engine does through JNI: by name, on an engine thread (done when answered). */
    public static FutureTask<Object> engineCalls(String callback, Object... args) {
        for (Method method : LibHDP.class.getDeclaredMethods()) {
            if (method.getName().equals(callback)) {
                method.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> method.invoke(null, args));
                new Thread(call, "engine").start();
                return call;
            }
        }
        throw new AssertionError("no callback " + callback);
    }

    /** The launcher retries binding VmService from worker threads (up to 2 s): they end before the next test. */
    public static void letLauncherThreadsEnd() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
