/*
 * A Robolectric test of DeviceIdUtils's network name and code lookups. activeNetwork replaces the
 * shadow ConnectivityManager's active network, then both lookups are checked for Wi-Fi, mobile and
 * no network.
 */
package android.support.design.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilsTest {
    @BeforeClass
    public static void loadLog() {
        // Loaded once for the whole class. If the library cannot be found, UnsatisfiedLinkError
        // stops every test.
        System.loadLibrary("AhdpBase");
    }

    private static void activeNetwork(int type, String extra) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no network, so the active network is set to null.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        if (info != null) {
            shadowOf(info).setExtraInfo(extra);
        }
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypeNamesAndCodes() {
        Context context = RuntimeEnvironment.getApplication();
        activeNetwork(ConnectivityManager.TYPE_WIFI, null);
        // Wi-Fi is expected as the name "WIFI" and the code 2.
        assertEquals("WIFI", DeviceIdUtils.getNetTypeName(context));
        assertEquals(2, DeviceIdUtils.getNetTypeCode(context));
        // The extra info is set for the mobile case, yet the name and code are still expected as
        // "MOBILE" and 1.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, "cmwap");
        assertEquals("MOBILE", DeviceIdUtils.getNetTypeName(context));
        assertEquals(1, DeviceIdUtils.getNetTypeCode(context));
        // With a null active network, the name is "DISCONNECT" and the code is -1.
        activeNetwork(-1, null);
        assertEquals("DISCONNECT", DeviceIdUtils.getNetTypeName(context));
        assertEquals(-1, DeviceIdUtils.getNetTypeCode(context));
    }
}
