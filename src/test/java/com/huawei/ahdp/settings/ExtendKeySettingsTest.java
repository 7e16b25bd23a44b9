/*
 * Checks ExtendKeySettings and ExtendKeyBar under Robolectric. Ticking F5 in the settings list and
 * pausing the screen stores the choice, and a bar built after the static key cache is reset by
 * reflection must read it back and show an F5 key. A second test lays the bar out at 800 by 200
 * pixels and checks that the key strip, the pin and the settings button sit left to right without
 * overlap.
 */
package com.huawei.ahdp.settings;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.session.ExtendKeyBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Keys ticked in ExtendKeySettings are stored and shown by the extend key bar. */
@RunWith(RobolectricTestRunner.class)
public class ExtendKeySettingsTest {
    @Test
    public void aTickedKeyIsSavedAndShownByTheExtendKeyBar() throws Exception {
        ActivityController<ExtendKeySettings> controller = Robolectric.buildActivity(ExtendKeySettings.class).setup();
        ExtendKeySettings settings = controller.get();
        // The key's constant serves as the list position; the row's tag holds its cell holder.
        ExtendKeySettings.KeyCellHolder f5 = (ExtendKeySettings.KeyCellHolder) settings.getListAdapter()
                .getView(HDPSettings.ExtendKey._ext_f5, null, settings.getListView()).getTag();
        f5.checkBox.setChecked(true);
        // The later read relies on this pause to have stored the tick.
        controller.pause();

        // Forget the in-memory list, as after a restart, so the bar reads what was saved.
        Field ready = HDPSettings.ExtendKey.class.getDeclaredField("sReady");
        ready.setAccessible(true);
        // These are static fields, so the target object is null.
        ready.setBoolean(null, false);
        Field keys = HDPSettings.ExtendKey.class.getDeclaredField("KEY");
        keys.setAccessible(true);
        ((List<?>) keys.get(null)).clear();

        ExtendKeyBar bar = new ExtendKeyBar(settings);
        bar.reloadKeys(false);
        assertTrue(shows(bar, "F5"));
    }

    @Test
    public void theKeyStripLeavesThePinAndSettingsButtonsFree() {
        ExtendKeyBar bar = new ExtendKeyBar(Robolectric.buildActivity(ExtendKeySettings.class).setup().get());
        bar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 800, 200);
        View strip = (View) bar.findViewById(R.id.extendkeybar_keylayout).getParent();
        View pin = bar.findViewById(-2);
        View settings = bar.getChildAt(0); // id -1, which findViewById does not look up
        // Each right edge must not pass the next view's left edge, so edges that touch still pass.
        assertTrue(strip.getRight() <= pin.getLeft() && pin.getRight() <= settings.getLeft());
    }

    /**
     * Compares each child's text with name; returns false when no child matches, including when
     * the strip is empty.
     */
    private static boolean shows(ExtendKeyBar bar, String name) {
        LinearLayout keys = (LinearLayout) bar.findViewById(R.id.extendkeybar_keylayout);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (name.contentEquals(((TextView) keys.getChildAt(i)).getText())) {
                return true;
            }
        }
        return false;
    }
}
