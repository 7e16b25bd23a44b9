package com.huawei.ahdp.session;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.endSession;
import static com.huawei.ahdp.session.SessionTestSupport.log;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.cloud.session.SessionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A desktop session through the app's own classes: the launcher's side binds VmService and starts
 * the VM as TrampolineActivity does, the session screen opens on state 3 as WIActivity.onVmReady
 * opens it, and the first engine's stand-in (stubs/native/Ahdp.c) answers and logs what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private IVmService vm;

    @Before
    public void bindVmServiceAsTheLauncherDoes() throws Exception {
        vm = bindVmService(states);
    }

    @After
    public void endTheSession() {
        endSession(states);
        // System properties last for the whole JVM; without this, the forced start error would
        // make every later session fail.
        System.clearProperty("ahdp.stub.start.error");
    }

    private SessionActivity openSession(String link) throws Exception {
        return SessionTestSupport.openSession(vm, states, link);
    }

    /** The session's view takes focus (as PointerCaptureManager asks) and the system grants it the mouse. */
    private static void captureThePointer(SessionActivity screen) {
        screen.findViewById(R.id.frameViewRoot).requestFocus();
        // This makes the call ViewRootImpl makes when the system grants pointer capture; its
        // change is posted as a message, hence the idle that follows.
        ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(),
                "dispatchPointerCaptureChanged", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String surfaceSize() {
        // The string is width x height from the shared stats, e.g. mode becomes 1080 after the
        // Full HD choice below. It is compared against the engine's display and resolution log
        // lines.
        return VmService.sharedStats.flags + "x" + VmService.sharedStats.mode;
    }

    @Test
    public void sessionStartsWithItsSurfaceAtTheAskedSizeAndDisconnectClosesIt() throws Exception {
        // uiStyle=1 asks for the float-button style, which provides the control centre opened
        // through HwFabActionListener below.
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1&uiStyle=1");
        waitFor(() -> states.contains(4) && VmService.sharedStats.flags != 0);
        ScrollView2D scroll = screen.findViewById(R.id.sessionScrollView);
        assertTrue(scroll.getChildAt(0) instanceof HdpSurfaceView);
        // The size the screen asked the engine for is the size of the surface it got.
        assertTrue(log(), log().contains("display " + surfaceSize()));

        // Control centre > disconnect > confirm.
        new HwFabActionListener(screen).onMenuItemClick(2);
        waitFor(() -> screen.findViewById(R.id.tv_disconnect) != null);
        screen.findViewById(R.id.tv_disconnect).performClick();
        // button1 is the confirm button of the disconnect dialog; state 8 then marks the session
        // as ended.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> states.contains(8));
        // The backreference \1 requires the stop line to carry the same id as the new line, e.g.
        // "new 7" then "stop 7" matches but "stop 8" would not.
        assertTrue(log(), log().matches("(?s).*new (\\d+)\n.*stop \\1\n.*")); // this session stopped
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resolutionChosenInTheControlCentreReachesTheEngine() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1&uiStyle=1");
        waitFor(() -> states.contains(4) && VmService.sharedStats.flags != 0);
        new HwFabActionListener(screen).onMenuItemClick(2);
        waitFor(() -> screen.findViewById(R.id.tv_disconnect) != null);
        // Robolectric's TabHost keeps the tabs to itself: the first tab is chosen as a tap on it would.
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_control_center");
        waitFor(() -> screen.findViewById(R.id.item_view_screen_ratio2) != null);
        // After this choice the engine log must hold a resolution line with the new size, and mode
        // must reach 1080.
        screen.findViewById(R.id.item_view_screen_ratio2).performClick(); // Full HD
        screen.findViewById(R.id.control_center_layout).performClick(); // closes the control centre
        waitFor(() -> VmService.sharedStats.mode == 1080);
        assertTrue(log(), log().contains("resolution " + surfaceSize()));
    }

    @Test
    public void ctrlAltDelFromTheKeyBarAndATypedCharacterReachTheEngine() throws Exception {
        // This is set before the session opens, so the key bar built for it includes a
        // Ctrl+Alt+Del key.
        HDPSettings.ExtendKey.put(app, HDPSettings.ExtendKey._ext_ctrl_alt_del, true); // as ExtendKeySettings adds it
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        ViewGroup keys = screen.findViewById(R.id.extendkeybar_keylayout);
        for (int i = 0; i < keys.getChildCount(); i++) {
            // The key is found by its label, as the bar's children are TextViews with no fixed
            // position.
            if ("Ctrl+Alt+Del".equals(((TextView) keys.getChildAt(i)).getText().toString())) {
                keys.getChildAt(i).performClick();
            }
        }
        EditTextView edit = screen.findViewById(R.id.sessionEditText);
        // The text is committed through the input connection, as a soft keyboard would send it.
        edit.onCreateInputConnection(new EditorInfo()).commitText("a", 1);
        waitFor(() -> log().contains("ctrlaltdel"));
        // Each engine key line is "key", a key code, then 5 for down or 6 for up.
        assertTrue(log(), log().contains("key 65 5\nkey 65 6")); // the A key down and up
    }

    @Test
    public void aTypedCapitalLetterReachesTheEngineAsShiftAndItsKey() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        EditTextView edit = screen.findViewById(R.id.sessionEditText);
        edit.onCreateInputConnection(new EditorInfo()).commitText("A", 1);
        // The expected order is Shift down, A down, A up, then Shift up.
        waitFor(() -> log().contains("key 160 5\nkey 65 5\nkey 65 6\nkey 160 6")); // Shift around the A key
    }

    @Test
    public void numpadGameKeyboardAndCapturedMouseReachTheEngineAsMeant() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        // Numpad 0 without Num Lock is no digit: nothing reaches the desktop.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_0));
        // A game keyboard's left click goes where the cursor is.
        ((VmActivity) screen).bitmapView.setPosition(200, 100);
        // Mouse lines in the log read "mouse", an action, a button, x, y and a further value. In
        // the tests, action 0 is down, 1 up, 7 move and 8 wheel, and button 1 is left, 2 right and
        // 4 middle.
        new VirtualKeyHandler(screen).onKeyDown(-101);
        // A captured mouse moves.
        captureThePointer(screen);
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 20, 0);
        move.setSource(InputDevice.SOURCE_MOUSE_RELATIVE);
        // This is a relative move of 30,20, delivered as the captured-pointer event that pointer
        // capture routes to the focused view.
        screen.getWindow().getDecorView().dispatchCapturedPointerEvent(move);
        String log = log();
        // Passes only if the numpad key sent no key line, the game-keyboard click did not land at
        // 0,0, and the captured move gave a move line.
        assertTrue(log, !log.contains("key 96 ") && !log.contains("mouse 0 1 0 0 0") && log.contains("mouse 7 "));
    }

    @Test
    public void aCapturedMouseClicksWhereItsMovesEndedOnAZoomedAndPannedSurface() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        ScrollView2D scroll = screen.findViewById(R.id.sessionScrollView);
        ((HdpSurfaceView) scroll.getChildAt(0)).setZoom(2); // zoomed in (as a pinch does) ...
        // The zoom is allowed to lay out before scrolling, so there is a larger surface to pan.
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(100, 100); // ... and panned
        captureThePointer(screen);
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords by = new MotionEvent.PointerCoords();
        by.x = 30;
        by.y = 20;
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_BUTTON_PRESS}) {
            // The same relative 30,20 is sent first as a move and then as a press with the primary
            // button.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {mouse},
                    new MotionEvent.PointerCoords[] {by}, 0, action == MotionEvent.ACTION_MOVE ? 0
                    : MotionEvent.BUTTON_PRIMARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0);
            screen.getWindow().getDecorView().dispatchCapturedPointerEvent(event);
        }
        // The leading greedy (?s).* makes the group capture the coordinates of the last move line
        // in the log.
        Matcher moved = Pattern.compile("(?s).*mouse 7 0 (\\d+ \\d+) .*").matcher(log()); // the last move
        // A scroll offset above zero confirms the surface was really panned when the click was
        // made.
        assertTrue(log(), moved.matches() && scroll.getScrollX() > 0);
        assertTrue(log(), log().contains("mouse 0 1 " + moved.group(1) + " 0")); // the click, where the move ended
    }

    @Test
    public void aCapturedMousesSidewaysScrollTurnsNoWheel() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        captureThePointer(screen);
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        for (int axis : new int[] {MotionEvent.AXIS_HSCROLL, MotionEvent.AXIS_VSCROLL}) { // sideways, then up
            MotionEvent.PointerCoords by = new MotionEvent.PointerCoords();
            by.setAxisValue(axis, 1);
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                    new MotionEvent.PointerProperties[] {mouse}, new MotionEvent.PointerCoords[] {by}, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_MOUSE_RELATIVE, 0);
            screen.getWindow().getDecorView().dispatchCapturedPointerEvent(event);
        }
        // The upward scroll of 1 shows as a wheel value of 120. The absence of any " -120" guards
        // against the sideways event turning the wheel.
        assertTrue(log(), log().matches("(?s).*mouse 8 0 \\d+ \\d+ 120\n.*") && !log().contains(" -120"));
    }

    @Test
    public void rightAndMiddleMouseButtonsReachTheEngine() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 100;
        at.y = 50;
        // A middle click, then a right click whose up still carries the right button.
        int[][] actionAndButtons = {{MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_TERTIARY},
            {MotionEvent.ACTION_UP, 0}, {MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY},
            {MotionEvent.ACTION_UP, MotionEvent.BUTTON_SECONDARY}};
        for (int[] actionAndButton : actionAndButtons) {
            // These are plain SOURCE_MOUSE events at 100,50, passed straight to handleMouseEvent
            // with no pointer capture.
            VmActivity.handleMouseEvent(screen, MotionEvent.obtain(0, 0, actionAndButton[0], 1,
                    new MotionEvent.PointerProperties[] {mouse}, new MotionEvent.PointerCoords[] {at}, 0,
                    actionAndButton[1], 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        }
        // This waits for the last expected line, so the order check below sees every event.
        waitFor(() -> log().contains("mouse 1 2 "));
        // The middle up carries no buttons, while the right up still carries BUTTON_SECONDARY.
        // Both must still report the released button (4, then 2) in order.
        assertTrue(log(), log().matches("(?s).*mouse 0 4 .*mouse 1 4 .*mouse 0 2 .*mouse 1 2 .*"));
    }

    /** The phone's soft keyboard: a hide request answers whether it was shown (Robolectric's: always true). */
    @Implements(InputMethodManager.class)
    public static class PhoneKeyboard extends ShadowInputMethodManager {
        @Implementation
        protected boolean hideSoftInputFromWindow(IBinder token, int flags) {
            // This goes to the three-argument form, so both overloads report visibility the same
            // way.
            return hideSoftInputFromWindow(token, flags, null);
        }

        @Implementation
        protected boolean hideSoftInputFromWindow(IBinder token, int flags, ResultReceiver receiver) {
            // Visibility is read before super hides the keyboard, since afterwards it would always
            // be false.
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(token, flags, receiver);
            return shown;
        }
    }

    @Test
    @Config(qualifiers = "land", shadows = PhoneKeyboard.class)
    public void theQwertyKeyboardsSystemKeyboardSwitchOpensTheSystemKeyboard() throws Exception {
        SessionActivity screen = openSession("hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
        ((VmActivity) screen).changeSystemKeyboard(false); // the float menu's keyboard item
        // The float menu's keyboard item must first bring up the QWERTY keyboard before its switch
        // is tried.
        assertTrue(HwVirtualKeyBoardManager.getInstance().isShowQwertKeyboard());
        new VirtualKeyHandler(screen).onKeyUp(-1001); // the keyboard item's "System keyboard" switch
        // The switch must leave the system soft keyboard visible.
        assertTrue(shadowOf(screen.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void theStandInPrinterIsOfferedToTheDesktopWhenItAsks() throws Exception {
        openSession("hwcloud://localhost/vmName=desk1");
        // This waits for the printers line, then checks its full text.
        waitFor(() -> log().contains("printers "));
        assertTrue(log(), log().contains("printers 0 actionType=0;printerID=local-printer-000001;"
                + "printerName=Local000001 Print to app files;"));
    }

    @Test
    public void anEngineErrorCodeShowsTheErrorDialogsText() throws Exception {
        System.setProperty("ahdp.stub.start.error", "1015");
        openSession("hwcloud://localhost/vmName=desk1");
        // State 12 is what the service reports once the forced start error occurs.
        waitFor(() -> states.contains(12));
        shadowOf(Looper.getMainLooper()).idle(); // the screen handles the state after the service reports it
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // The error dialog's message must show the engine's code as "Disconnect Code:1015".
        assertEquals("Disconnect Code:1015", message.getText().toString());
    }
}
