/*
 * Runs a bound service whose binder stores and returns one clipboard text held on the application
 * object. Text set by one client can therefore be read by any other client that binds. A bind gets
 * the binder only when the intent action equals the interface's fully qualified class name.
 */
package com.huawei.ahdp.wi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.utils.Log;

/**
 * This service is used to share cached text across all activities.
 */
public class MemCacheService extends Service {
    /**
     * Assigned in onCreate. The service lifecycle runs onCreate before onBind, so the binder
     * methods never see it unset.
     */
    private AhdpApplication app;

    // The Binder of the service, handed out to clients binding with the IMemCacheService action.
    private final IMemCacheService.Stub binder = new IMemCacheService.Stub() {
        @Override
        public void setCache(CharSequence cache) {
            // The text lives on the application object rather than in this service, so it stays
            // readable there outside the binder.
            app.setCachedClipboardText(cache);
        }

        @Override
        public CharSequence getCache() {
            return app.getCachedClipboardText();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The action must equal the interface's fully qualified name, which is also its DESCRIPTOR
        // string. Any other action returns null, so the client gets no binder.
        if (IMemCacheService.class.getName().equals(intent.getAction())) {
            return binder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("MemCacheSrv", "Memory cache service started.");
        app = (AhdpApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // restart may deliver a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("MemCacheSrv", "Memory cache service stopped.");
    }
}
