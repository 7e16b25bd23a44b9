// Start host (README "Start"): runs the app's own services as Android would. startService/bindService of a
// service declared in the manifest create ONE instance per service on the main thread, call onStartCommand / onBind
// (one binder per intent) and hand the binder to the connection; unbind and stop destroy it when nothing holds it.
// When a process is killed, its services end and the connections of other processes and its binders' death
// recipients are told. Other intents go to Robolectric's default behaviour. The app's external files dirs are the
// phone's (Device: the primary storage's and the SD card's).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServices extends ShadowContextImpl {
    static final Map<ComponentName, Running> RUNNING = new ConcurrentHashMap<>();
    /** The process of the component that bound each connection. */
    private static final Map<ServiceConnection, String> OWNER = new ConcurrentHashMap<>();

    @RealObject
    private Object contextImpl;

    static final class Running {
        final ServiceController<? extends Service> controller;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final Map<ServiceConnection, Intent> connections = new ConcurrentHashMap<>();
        boolean started;
        int startId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    private static ComponentName resolve(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            name = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            Class.forName(name.getClassName()).asSubclass(Service.class);
            return name;
        } catch (ClassNotFoundException e) {
            StartHost.say("service " + name.getClassName() + " is not in the build");
            return null;
        }
    }

    private static Running running(ComponentName name, Intent intent) {
        Running running = RUNNING.get(name);
        if (running == null) {
            try {
                Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
                running = new Running(Robolectric.buildService(type, intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Registered before onCreate: creating runs the main looper, which may hold a bind of the same service.
            RUNNING.put(name, running);
            StartHost.say("service created: " + name.getClassName());
            running.controller.create();
        }
        return running;
    }

    /** The process an activity or service of the app runs in (the manifest's android:process), else the app's. */
    static String processOf(Object component) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            if (component instanceof Activity) {
                return app.getPackageManager().getActivityInfo(((Activity) component).getComponentName(), 0)
                        .processName;
            }
            if (component instanceof Service) {
                return app.getPackageManager().getServiceInfo(new ComponentName(app, component.getClass()), 0)
                        .processName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not the app's own component: the app's process
        }
        return app.getPackageName();
    }

    /**
     * Process.killProcess: the services of that process end at once (no callbacks run in it) and the connections of
     * other processes to them are told; the bindings that process held are dropped, as its unbinds would.
     */
    static void killed(String process) {
        for (Map.Entry<ComponentName, Running> e : new ArrayList<>(RUNNING.entrySet())) {
            Running running = e.getValue();
            if (processOf(running.controller.get()).equals(process)) {
                RUNNING.remove(e.getKey());
                StartHost.say("service ended with its process: " + e.getKey().getClassName());
                for (ServiceConnection connection : running.connections.keySet()) {
                    if (!process.equals(OWNER.remove(connection))) {
                        connection.onServiceDisconnected(e.getKey());
                    }
                }
                for (IBinder binder : running.binders.values()) {
                    // the death of a binder is told on a binder thread
                    for (IBinder.DeathRecipient recipient : binder == null ? new ArrayList<IBinder.DeathRecipient>()
                            : ((ShadowBinder) Shadow.extract(binder)).getDeathRecipients()) {
                        new Thread(recipient::binderDied, "Binder:death").start();
                    }
                }
                continue;
            }
            for (Map.Entry<ServiceConnection, Intent> c : new ArrayList<>(running.connections.entrySet())) {
                if (process.equals(OWNER.get(c.getKey()))) {
                    OWNER.remove(c.getKey());
                    running.connections.remove(c.getKey());
                    if (running.connections.isEmpty()) {
                        running.controller.get().onUnbind(c.getValue());
                        destroyIfUnused(e.getKey(), running);
                    }
                }
            }
        }
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void destroyIfUnused(ComponentName name, Running running) {
        if (!running.started && running.connections.isEmpty()) {
            running.controller.destroy();
            RUNNING.remove(name);
            StartHost.say("service destroyed: " + name.getClassName());
        }
    }

    /** Called by the host loop: a service that stopped itself ends when nothing is bound to it. */
    static void poll() {
        for (Map.Entry<ComponentName, Running> e : new ArrayList<>(RUNNING.entrySet())) {
            Running running = e.getValue();
            if (running.started && shadowOf(running.controller.get()).isStoppedBySelf()) {
                running.started = false;
                destroyIfUnused(e.getKey(), running);
            }
        }
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        return Device.externalFilesDirs(getExternalFilesDir(type), type);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = resolve(intent);
        if (name == null) {
            return super.startService(intent);
        }
        onMain(() -> {
            Running running = running(name, intent);
            running.started = true;
            running.controller.withIntent(intent).startCommand(0, ++running.startId);
        });
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ComponentName name = resolve(intent);
        if (name == null) {
            return super.stopService(intent);
        }
        Running running = RUNNING.get(name);
        if (running == null || !running.started) {
            return false;
        }
        onMain(() -> {
            running.started = false;
            destroyIfUnused(name, running);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = resolve(intent);
        if (name == null) {
            return super.bindService(intent, connection, flags);
        }
        Object outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
        onMain(() -> {
            if ((flags & Context.BIND_AUTO_CREATE) == 0 && !RUNNING.containsKey(name)) {
                return;
            }
            Running running = running(name, intent);
            if (running.connections.containsKey(connection)) {
                return;
            }
            running.connections.put(connection, intent);
            OWNER.put(connection, processOf(outer));
            IBinder binder = running.binders.computeIfAbsent(new Intent.FilterComparison(intent),
                    k -> running.controller.get().onBind(intent));
            StartHost.say("service bound: " + name.getClassName());
            connection.onServiceConnected(name, binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        for (Map.Entry<ComponentName, Running> e : RUNNING.entrySet()) {
            Intent intent = e.getValue().connections.get(connection);
            if (intent != null) {
                Running running = e.getValue();
                onMain(() -> {
                    running.connections.remove(connection);
                    OWNER.remove(connection);
                    if (running.connections.isEmpty()) {
                        running.controller.get().onUnbind(intent);
                        destroyIfUnused(e.getKey(), running);
                    }
                });
                return;
            }
        }
        super.unbindService(connection);
    }
}
