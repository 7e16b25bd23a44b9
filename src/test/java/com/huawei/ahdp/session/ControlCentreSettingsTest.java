/*
 * Opens a session with uiStyle=1 and opens the control centre from the floating action menu. It
 * flips six toggles and drags the cursor speed slider, then checks two phases. The values are
 * written to HDPSettings at once. The session screen takes on the FPS overlay, screen lock,
 * background run and cursor scale only when the centre is closed by a click on its layout.
 */
package com.huawei.ahdp.session;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.openSession;
import static com.huawei.ahdp.session.SessionTestSupport.endSession;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.cloud.session.SessionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The control centre's toggles and cursor slider: stored in HDPSettings and applied when the centre closes. */
@RunWith(RobolectricTestRunner.class)
public class ControlCentreSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @After
    public void endTheSession() {
        endSession(states);
    }

    /**
     * Sends down at x = from, then move and up at x = to, all at time t and y = 5; step[1] picks
     * the x, and each event is recycled after dispatch.
     */
    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1] == 0 ? from : to, 5, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void togglesAndCursorSpeedAreStoredAndAppliedWhenTheCentreCloses() throws Exception {
        SessionActivity screen = openSession(bindVmService(states), states, "hwcloud://localhost/vmName=desk1&uiStyle=1");
        waitFor(() -> states.contains(4));
        assertEquals("0", screen.getKeyName(2));
        assertTrue(screen.findViewById(R.id.sessionViewRoot).getKeepScreenOn());

        // Menu item 2 opens the panel; the disconnect view appearing shows it has been built.
        new HwFabActionListener(screen).onMenuItemClick(2);
        waitFor(() -> screen.findViewById(R.id.tv_disconnect) != null);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_control_center");
        waitFor(() -> screen.findViewById(R.id.item_view_fps) != null);
        // One click each flips every toggle: landscape, which starts on, goes to 0, and the other
        // stored settings go to 1.
        for (int id : new int[]{R.id.item_view_fps, R.id.item_view_internet_delay, R.id.item_lock_landscape,
                R.id.item_turn_off_screen, R.id.item_background_run, R.id.item_server_gesture}) {
            screen.findViewById(id).performClick();
        }
        View slider = screen.findViewById(R.id.slide_cursor_speed);
        // The slider must be laid out, or both drag positions would be 0.
        assertTrue(slider.getWidth() > 0);
        drag(slider, slider.getWidth() * 0.5f, slider.getWidth() * 0.15f); // from 6 back by 35 %: speed 2
        assertEquals(1, HDPSettings.get(app, HDPSettings.Sym.USER_SETTING_FPS_VIEW));
        assertEquals(1, HDPSettings.get(app, HDPSettings.Sym.USER_SETTING_SHOW_DELAY));
        assertEquals(0, HDPSettings.get(app, HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE)); // was on
        assertEquals(1, HDPSettings.get(app, HDPSettings.Sym.USER_SETTING_AUTOLOCK));
        assertEquals(1, HDPSettings.get(app, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE));
        assertEquals(2, HDPSettings.get(app, HDPSettings.Sym.USER_SETTING_CURSOR_A));
        // Background run is not yet applied while the centre stays open.
        assertFalse(((VmActivity) screen).enableBgRun);

        screen.findViewById(R.id.control_center_layout).performClick(); // closes the control centre
        assertEquals("1", screen.getKeyName(2)); // the FPS overlay shows
        assertFalse(screen.findViewById(R.id.sessionViewRoot).getKeepScreenOn()); // the screen may lock
        assertTrue(((VmActivity) screen).enableBgRun);
        // Speed 2 is expected to give a cursor scale of 1.2.
        assertEquals(1.2f, ((VmActivity) screen).cursorScale, 0.001f);
    }
}
