/*
 * Checks GpsUtils.getLastLocation's choice between last known fixes: with both providers holding a
 * fix, the network fix is used when the network provider is enabled, and the GPS fix otherwise.
 * The two fixes differ only in latitude, which tells them apart. The singleton field is cleared by
 * reflection first so this test's application context is used.
 */
package com.huawei.cloud.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsUtilsTest {
    /**
     * The latitude marks which provider a fix came from; longitude is always 10.
     */
    private static Location at(String provider, double lat) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(10);
        return location;
    }

    @Test
    public void lastLocationPrefersNetworkThenGps() throws Exception {
        // The singleton keeps the first context of the process; an earlier test's screen may have made it.
        Field instance = GpsUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the field makes getInstance build a new instance on this test's application.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the shadow location manager gives no last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 1));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 2));

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Network disabled: the GPS fix, latitude 1, is returned.
        assertEquals(1, GpsUtils.getInstance(app).getLastLocation().getLatitude(), 0);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The same instance answers differently once the network is enabled, so the provider check
        // runs on each call: latitude 2.
        assertEquals(2, GpsUtils.getInstance(app).getLastLocation().getLatitude(), 0);
    }
}
