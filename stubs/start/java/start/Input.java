// Start host (README "Start"): the phone's window focus, its mouse, the room its soft keyboard takes, pointer capture
// as the system grants it, and Android's own TabHost. Under Robolectric no window gets window focus; a window has no
// input channel, so a request for pointer capture is dropped; no window is told of a shown soft keyboard and every
// view's visible display frame is the whole display; and Robolectric's TabHost shadow puts the tab indicators on the
// tab host itself and selects no tab. Here: the topmost focusable window on the screen has window focus; a window
// that has focus and asks for pointer capture gets it (and loses it when it lets it go), as the view root hears it
// from the system; a mouse word sends what a USB mouse gives: to the focused window SOURCE_MOUSE hover moves, a
// left click and a wheel notch at the pointer, or, while a window has pointer capture, relative SOURCE_MOUSE_RELATIVE
// events to that window's captured view; while the soft keyboard shows, every window's insets hold it (2/5 of the
// display's height, at its bottom, kept through a relayout) and the visible display frame ends above it, so an
// adjustResize window lays out above it; TabHost and its TabSpec run Android's own code. Also a game pad (an input
// device InputManager lists: its buttons' key events and its stick's joystick moves) and two fingers on the screen
// (pinch, drag).
package start;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.InsetsController;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class Input extends ShadowViewRootImpl {
    private static final Pattern MOVE = Pattern.compile("(-?\\d+),(-?\\d+)");
    private static final Pattern STICK = Pattern.compile("stick:(-?[\\d.]+),(-?[\\d.]+)");
    private static final int MOUSE_ID = 2;
    private static final int PAD_ID = 3;
    private static final Map<ViewRootImpl, Integer> keyboards = new WeakHashMap<>();
    private static final Map<ViewRootImpl, Boolean> focused = new WeakHashMap<>();
    private static int keyboardHeight;
    private static float pointerX = -1;
    private static float pointerY;

    /** The system grants pointer capture to the focused window that asks for it, and takes it back on release. */
    @Implementation
    protected void requestPointerCapture(boolean enabled) {
        View view = realObject.getView();
        if (!enabled || view != null && view.hasWindowFocus()) {
            ReflectionHelpers.callInstanceMethod(realObject, "dispatchPointerCaptureChanged",
                    ClassParameter.from(boolean.class, enabled));
        }
    }

    /** Android's TabHost (Robolectric's shadow keeps the indicators on the tab host and selects no tab). */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    /** Android's TabSpec, which Android's TabHost reads (Robolectric's keeps the indicator to itself). */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }

    /**
     * The visible display frame Robolectric gives every view (ShadowView answers the display's size): the display
     * less the soft keyboard while it shows, as each window's view root reports it on a phone.
     */
    @Implements(Display.class)
    public static class Frame extends ShadowDisplay {
        @RealObject
        private Display display;

        @Implementation
        protected void getRectSize(Rect out) {
            Point size = new Point();
            display.getSize(size);
            out.set(0, 0, size.x, size.y - keyboardHeight);
        }
    }

    /**
     * Called at each step of the host with all windows and those on the screen (none while the app is in the
     * background). Window focus: the topmost focusable window on the screen has it, the others not. The soft
     * keyboard: while it shows, each window's insets hold it at the display's bottom (2/5 of the display's height),
     * as the system tells the windows; when it hides, they let it go.
     */
    static void step(List<View> windows, List<View> shown) {
        View top = null;
        for (View window : shown) {
            boolean focusable = !(window.getLayoutParams() instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            top = focusable ? window : top;
        }
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        boolean keyboard = ((ShadowInputMethodManager) Shadow.extract(imm)).isSoftInputVisible();
        Point display = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(display);
        int height = keyboard ? display.y * 2 / 5 : 0;
        if (height != keyboardHeight) {
            StartHost.say(height > 0 ? "the soft keyboard shows: " + height + " px high" : "the soft keyboard hides");
            keyboardHeight = height;
        }
        for (View window : windows) {
            ViewRootImpl root = window.getViewRootImpl();
            if (root == null) {
                continue;
            }
            Boolean had = focused.put(root, window == top);
            if ((had != null && had) != (window == top)) {
                ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(window == top);
            }
            Integer before = keyboards.put(root, height);
            if (before == null ? height == 0 : before == height) {
                continue;
            }
            InsetsController controller = root.getInsetsController();
            controller.onStateChanged(withKeyboard(controller.getState(), height));
        }
    }

    /** A copy of a window's insets state with the soft keyboard's source at the display's bottom, height px high. */
    private static InsetsState withKeyboard(InsetsState from, int height) {
        Point display = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(display);
        InsetsState state = new InsetsState(from, true);
        state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
                .setFrame(0, display.y - height, display.x, display.y).setVisible(height > 0);
        return state;
    }

    /**
     * A window keeps the soft keyboard's insets while it shows: each insets state the system hands the window (as on
     * a relayout, where Robolectric's window session hands one without the keyboard) holds it, as on a phone.
     */
    @Implements(value = InsetsController.class, isInAndroidSdk = false)
    public static class Ime {
        @RealObject
        private InsetsController controller;

        @Implementation
        protected boolean onStateChanged(InsetsState state) {
            return reflector(States.class, controller).onStateChanged(keyboardHeight > 0
                    ? withKeyboard(state, keyboardHeight) : state);
        }
    }

    @ForType(InsetsController.class)
    interface States {
        @Direct
        boolean onStateChanged(InsetsState state);
    }

    /**
     * A mouse word: DX,DY moves the mouse by DX,DY px, "click" clicks its left button, "wheel:up" and "wheel:down"
     * turn its wheel one notch. While a window has pointer capture the events are relative and go to that window's
     * captured view; otherwise the pointer moves over the focused window (hover) and a click is a press and release
     * at the pointer. False for an unknown word.
     */
    static boolean mouse(List<View> roots, String what) {
        Matcher move = MOVE.matcher(what);
        if (!move.matches() && !what.equals("click") && !what.equals("wheel:up") && !what.equals("wheel:down")) {
            return false;
        }
        View window = roots.get(0);
        View captured = null;
        for (View root : roots) {
            window = root.hasWindowFocus() ? root : window;
            captured = root.hasPointerCapture() ? root : captured;
        }
        Point display = new Point();
        window.getDisplay().getRealSize(display);
        if (pointerX < 0) {
            pointerX = display.x / 2f;
            pointerY = display.y / 2f;
        }
        long down = SystemClock.uptimeMillis();
        if (move.matches()) {
            float dx = Integer.parseInt(move.group(1));
            float dy = Integer.parseInt(move.group(2));
            StartHost.say("mouse moves by " + (int) dx + "," + (int) dy + " px"
                    + (captured != null ? " (pointer captured)" : ""));
            for (int i = 0; i < 10; i++) {
                if (captured != null) {
                    send(captured, down, MotionEvent.ACTION_MOVE, 0, 0, dx / 10, dy / 10);
                } else {
                    pointerX = Math.max(0, Math.min(display.x - 1, pointerX + dx / 10));
                    pointerY = Math.max(0, Math.min(display.y - 1, pointerY + dy / 10));
                    send(window, down, MotionEvent.ACTION_HOVER_MOVE, 0, 0, pointerX, pointerY);
                }
            }
            return true;
        }
        View to = captured != null ? captured : window;
        float x = captured != null ? 0 : pointerX;
        float y = captured != null ? 0 : pointerY;
        if (what.startsWith("wheel:")) {
            StartHost.say("mouse wheel " + what.substring(6) + (captured != null ? " (pointer captured)" : " at "
                    + (int) pointerX + "," + (int) pointerY + " px"));
            send(to, down, MotionEvent.ACTION_SCROLL, 0, 0, x, y, what.equals("wheel:up") ? 1 : -1);
            return true;
        }
        StartHost.say("mouse click" + (captured != null ? " (pointer captured)" : " at " + (int) pointerX + ","
                + (int) pointerY + " px"));
        int left = MotionEvent.BUTTON_PRIMARY;
        send(to, down, MotionEvent.ACTION_DOWN, left, left, x, y);
        send(to, down, MotionEvent.ACTION_BUTTON_PRESS, left, left, x, y);
        send(to, down, MotionEvent.ACTION_BUTTON_RELEASE, 0, left, x, y);
        send(to, down, MotionEvent.ACTION_UP, 0, left, x, y);
        return true;
    }

    /**
     * Two fingers on the screen, as the screen hands them to the window under them: put down one after the other
     * on a line through the centre of the view's visible part, along its longer side, from 2 * from px to 2 * to px
     * apart (a pinch), moved together by dx,dy px in 20 steps, and lifted one after the other (ACTION_POINTER_DOWN,
     * ACTION_POINTER_UP).
     */
    static void fingers(View view, float from, float to, float dx, float dy) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        twoFingers(window, down, MotionEvent.ACTION_DOWN, 1, shown, -from, from, 0, 0);
        twoFingers(window, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, shown, -from, from, 0, 0);
        for (int i = 1; i <= 20; i++) {
            float d = from + (to - from) * i / 20;
            twoFingers(window, down, MotionEvent.ACTION_MOVE, 2, shown, -d, d, dx * i / 20, dy * i / 20);
        }
        twoFingers(window, down, MotionEvent.ACTION_POINTER_UP | second, 2, shown, -to, to, dx, dy);
        twoFingers(window, down, MotionEvent.ACTION_UP, 1, shown, -to, to, dx, dy);
    }

    /** A touch event of one or two fingers a1, a2 px along and dx, dy px off the centre of a part of the screen. */
    private static void twoFingers(View window, long down, int action, int count, Rect shown, float a1, float a2,
            float dx, float dy) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            float a = i == 0 ? a1 : a2;
            boolean tall = shown.height() > shown.width();
            points[i].x = shown.exactCenterX() + (tall ? 0 : a) + dx - at[0];
            points[i].y = shown.exactCenterY() + (tall ? a : 0) + dy - at[1];
            points[i].pressure = 1;
            points[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, fingers, points, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * A game pad's word: "pad:NAME" presses and releases its button KeyEvent.KEYCODE_NAME (key events of source
     * SOURCE_GAMEPAD | SOURCE_KEYBOARD), "stick:X,Y" pushes its left stick to X,Y (each -1 to 1) in five steps and
     * lets it go back (ACTION_MOVE joystick events with the axis values), to the focused window. The pad is an input
     * device that InputManager lists from its first word on. False for an unknown word.
     */
    static boolean pad(List<View> roots, String word) {
        Matcher stick = STICK.matcher(word);
        int code = word.startsWith("pad:") ? KeyEvent.keyCodeFromString("KEYCODE_" + word.substring(4))
                : KeyEvent.KEYCODE_UNKNOWN;
        if (!(word.startsWith("stick:") && stick.matches()) && !KeyEvent.isGamepadButton(code)) {
            return false;
        }
        InputManager inputs = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        if (inputs.getInputDevice(PAD_ID) == null) {
            InputDevice.Builder pad = new InputDevice.Builder().setId(PAD_ID).setName("Gamepad")
                    .setDescriptor("start-gamepad").setExternal(true).setKeyboardType(
                            InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).setSources(InputDevice.SOURCE_GAMEPAD
                            | InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_JOYSTICK);
            for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
                    MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}) {
                pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.01f, 0, 0);
            }
            ((ShadowInputManager) Shadow.extract(inputs)).addInputDevice(pad.build());
            StartHost.say("a game pad is connected (input device " + PAD_ID + ")");
        }
        View window = roots.get(0);
        for (View root : roots) {
            window = root.hasWindowFocus() ? root : window;
        }
        long down = SystemClock.uptimeMillis();
        if (stick.matches()) {
            float x = Float.parseFloat(stick.group(1));
            float y = Float.parseFloat(stick.group(2));
            StartHost.say("the pad's left stick moves to " + x + "," + y + " and back");
            for (int i = 1; i <= 6; i++) {
                MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
                properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
                MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
                point.setAxisValue(MotionEvent.AXIS_X, i < 6 ? x * i / 5 : 0);
                point.setAxisValue(MotionEvent.AXIS_Y, i < 6 ? y * i / 5 : 0);
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1,
                        new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {point}, 0,
                        0, 1, 1, PAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
                window.dispatchGenericMotionEvent(event);
                event.recycle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            return true;
        }
        StartHost.say("pad button " + word.substring(4));
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0, PAD_ID, 0, 0,
                    InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /**
     * One mouse event to a window, as its view root hands it on: a captured one (to a window with pointer capture,
     * x and y relative) to dispatchCapturedPointerEvent; else a touch action to dispatchTouchEvent and a hover or
     * button action to dispatchGenericMotionEvent (x and y on the screen, given in the window's coordinates).
     */
    private static void send(View window, long down, int action, int buttons, int actionButton, float x, float y) {
        send(window, down, action, buttons, actionButton, x, y, 0);
    }

    /** The same with the wheel turned by vscroll notches (AXIS_VSCROLL, 1 up). */
    private static void send(View window, long down, int action, int buttons, int actionButton, float x, float y,
            float vscroll) {
        boolean captured = window.hasPointerCapture();
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.id = 0;
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
        point.x = x;
        point.y = y;
        if (captured) {
            point.setAxisValue(MotionEvent.AXIS_RELATIVE_X, x);
            point.setAxisValue(MotionEvent.AXIS_RELATIVE_Y, y);
        } else {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            point.x -= at[0];
            point.y -= at[1];
        }
        point.pressure = buttons != 0 ? 1 : 0;
        point.setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {mouse}, new MotionEvent.PointerCoords[] {point}, 0, buttons, 1, 1,
                MOUSE_ID, 0, captured ? InputDevice.SOURCE_MOUSE_RELATIVE : InputDevice.SOURCE_MOUSE, 0);
        if (action == MotionEvent.ACTION_BUTTON_PRESS || action == MotionEvent.ACTION_BUTTON_RELEASE) {
            event.setActionButton(actionButton);
        }
        if (captured) {
            window.dispatchCapturedPointerEvent(event);
        } else if (event.isTouchEvent()) {
            window.dispatchTouchEvent(event);
        } else {
            window.dispatchGenericMotionEvent(event);
        }
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
