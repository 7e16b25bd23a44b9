package com.huawei.ahdp.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/** Android creates a bound service once and hands each intent the binder onBind gives it. */
public final class ServiceBinding {
    public static void register(Service service, Class<?> type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type).setAction(action);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }
}
