/*
 * Checks MessageNotifier's mapping from connection error codes to message resources and its error
 * dialog. 6033 maps to its own string, -5 shares the resource of 6020, and 6003 maps to 0, meaning
 * no resource. showErrorDialog shows the Connect_fail title and the given text as the message.
 */
package com.huawei.cloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.huawei.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageNotifierTest {
    @Test
    public void errorCodesMapToTheirPinnedMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(activity.getString(R.string.Connect_ErrorCode_6033),
                activity.getString(MessageNotifier.getErrorMessageResId(6033)));
        // Two different codes give the same resource id.
        assertEquals(MessageNotifier.getErrorMessageResId(6020), MessageNotifier.getErrorMessageResId(-5));
        // 0 is returned for a code with no message of its own.
        assertEquals(0, MessageNotifier.getErrorMessageResId(6003));

        new MessageNotifier(activity).showErrorDialog("gateway down");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.Connect_fail),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The message is shown as passed, not looked up as a resource.
        assertEquals("gateway down", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
