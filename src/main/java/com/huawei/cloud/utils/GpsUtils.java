/*
 * Returns the last known device location from the platform LocationManager, through one shared
 * instance created on first use.
 */
package com.huawei.cloud.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class GpsUtils {
    private static GpsUtils instance;
    private Context context;

    private GpsUtils(Context context) {
        this.context = context;
    }

    /**
     * Keeps the Context from the first call only; later calls return the same instance and ignore
     * their argument.
     */
    public static GpsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GpsUtils(context);
        }
        return instance;
    }

    @TargetApi(23)
    public Location getLastLocation() {
        LocationManager locationManager;
        String locationProvider;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        // Unless ACCESS_FINE_LOCATION is granted, no provider is queried and null is returned.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Prefers the network provider, then GPS, and falls back to the passive provider when
            // neither is enabled.
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else {
                locationProvider = LocationManager.PASSIVE_PROVIDER;
            }
            // Returns only a cached fix, which may be null; no new location request is made.
            location = locationManager.getLastKnownLocation(locationProvider);
            Log.d("GpsUtils", "getLngAndLat locationProvider " + locationProvider + ", location " + location);
        }
        return location;
    }
}
