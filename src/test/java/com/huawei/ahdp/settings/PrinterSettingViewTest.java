/*
 * Builds the view with no attributes and checks its copies field right after each setText, so the
 * clamping must take effect as the text changes.
 */
package com.huawei.ahdp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.huawei.ahdp.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The print copies field stays within 1..9999; minus stops at 1. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingViewTest {
    @Test
    public void countIsClampedAndMinusStopsAtOne() {
        PrinterSettingView view = new PrinterSettingView(RuntimeEnvironment.getApplication(), null);
        EditText input = (EditText) view.findViewById(R.id.et_input);

        // 12000 is above the top, so it reads back as 9999; 0 is below the bottom, so it reads
        // back as 1.
        input.setText("12000");
        assertEquals("9999", input.getText().toString());
        input.setText("0");
        assertEquals("1", input.getText().toString());

        // At 1, a minus click leaves the count at 1 and disables the button.
        view.findViewById(R.id.ic_minus).performClick();
        assertEquals("1", input.getText().toString());
        assertFalse(view.findViewById(R.id.ic_minus).isEnabled());
    }
}
