/*
 * Drives the on-screen QWERTY keyboard with raw touch events at key centres and records what the
 * manager's listener receives as "down", "up" or "scroll" strings. setUp shows the keyboard over a
 * plain view through the singleton manager and takes it as the root's second child. tearDown
 * destroys the manager again. The tests cover a plain key, the latching shift, a held Ctrl and
 * dragging the keyboard by its handle.
 */
package com.huawei.ahdp.virtualkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.ahdp.virtualkeyboard.qwert.QwertKeyboardView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QwertKeyboardTest implements OnVirtualKeyListener {
    /**
     * Filled by the listener methods at the bottom of the class; each test compares the whole list
     * in order.
     */
    private final List<String> events = new ArrayList<>();

    private QwertKeyboardView keyboard;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // As child 0 it puts the keyboard shown later at index 1, where the field is read from.
        root.addView(new View(activity)); // the session surface below the keyboard
        activity.setContentView(root);
        HwVirtualKeyBoardManager manager = HwVirtualKeyBoardManager.getInstance();
        manager.onDestroy(); // a session screen of an earlier test class may still hold it on its own root
        manager.init(activity, root);
        // The test itself is the listener, so key events land in events.
        manager.setVirtualKeyListener(this);
        manager.showQwertKeyboardView();
        // The keyboard is added through posted work; idling makes it present before getChildAt(1).
        shadowOf(Looper.getMainLooper()).idle();
        keyboard = (QwertKeyboardView) root.getChildAt(1);
    }

    @After
    public void tearDown() {
        HwVirtualKeyBoardManager.getInstance().onDestroy();
    }

    @Test
    public void pressedKeyReachesTheListenerWithItsCode() {
        tap(29); // A
        assertEquals(Arrays.asList("down 29", "up 29"), events);
    }

    @Test
    public void shiftLatchesAsLeftShiftAndHidingReleasesIt() {
        // -1 is the shift key's code in the keyboard's layout; tapping it sends only a down of 59
        // and switches the A key's label to upper case.
        tap(-1);
        assertEquals(Arrays.asList("down 59"), events);
        assertEquals("A", key(29).label.toString());

        // The -1000 key hides the keyboard, and hiding sends the up for the latched shift.
        tap(-1000);
        assertEquals(Arrays.asList("down 59", "up 59"), events);
        assertFalse(HwVirtualKeyBoardManager.getInstance().isShowQwertKeyboard());
    }

    @Test
    public void ctrlStaysDownFromItsFirstTapToItsSecond() {
        // Ctrl's first tap sends only its down, C's down and up come inside it, and the second
        // Ctrl tap sends the up.
        tap(113); // Ctrl
        tap(31); // C
        tap(113);
        assertEquals(Arrays.asList("down 113", "down 31", "up 31", "up 113"), events);
    }

    @Test
    public void theHandleDragsTheKeyboardToTheRight() {
        // In drag mode, touches move the keyboard instead of pressing keys.
        keyboard.setDragMode(true);
        long time = SystemClock.uptimeMillis();
        keyboard.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        keyboard.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 130, 10, 0));
        keyboard.onTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 150, 10, 0));
        keyboard.onTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 150, 10, 0));
        // The finger moves from x 100 to x 150 in two steps, so the keyboard is shifted by the
        // whole 50 px delta.
        assertEquals(50f, keyboard.getTranslationX(), 0f);
    }

    /**
     * Finds a key by its first code; an unknown code fails the test instead of returning null.
     */
    private Keyboard.Key key(int code) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private void tap(int code) {
        Keyboard.Key key = key(code);
        // Key coordinates are relative to the padded content, so the padding is added to hit the
        // key's centre.
        float x = key.x + key.width / 2f + keyboard.getPaddingLeft();
        float y = key.y + key.height / 2f + keyboard.getPaddingTop();
        long time = SystemClock.uptimeMillis();
        keyboard.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which makes a tap rather than a
        // drag.
        keyboard.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs work posted during the press for 100 ms before the events are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Override
    public void onKeyDown(int code) {
        events.add("down " + code);
    }

    @Override
    public void onKeyUp(int code) {
        events.add("up " + code);
    }

    @Override
    public void onMouseScroll(int code, int repeat) {
        events.add("scroll " + code);
    }
}
