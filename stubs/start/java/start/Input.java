// Start host (README "Start"): the phone's window focus, its mouse, the room its soft keyboard takes, pointer capture
// as the system grants it, and Android's own TabHost. Under Robolectric no window gets window focus; a window has no
// input channel, so a request for pointer capture is dropped; no window is told of a shown soft keyboard and every
// view's visible display frame is the whole display; and Robolectric's TabHost shadow puts the tab indicators on the
// tab host itself and selects no tab. Here: the topmost focusable window on the screen has window focus; a window
// that has focus and asks for pointer capture gets it (and loses it when it lets it go), as the view root hears it
// from the system; a mouse word sends what a USB mouse gives: to the focused window SOURCE_MOUSE hover moves and a
// left click at the pointer, or, while a window has pointer capture, relative SOURCE_MOUSE_RELATIVE events to that
// window's captured view; while the soft keyboard shows, every window's insets hold it (2/5 of the display's height,
// at its bottom) and the visible display frame ends above it, so an adjustResize window lays out above it; TabHost
// and its TabSpec run Android's own code.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.InsetsController;
import android.view.InsetsSource;
import android.view.InsetsState;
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
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class Input extends ShadowViewRootImpl {
    private static final Pattern MOVE = Pattern.compile("(-?\\d+),(-?\\d+)");
    private static final int MOUSE_ID = 2;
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
            InsetsState state = new InsetsState(controller.getState(), true);
            state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
                    .setFrame(0, display.y - height, display.x, display.y).setVisible(height > 0);
            controller.onStateChanged(state);
        }
    }

    /**
     * A mouse word: DX,DY moves the mouse by DX,DY px, "click" clicks its left button. While a window has pointer
     * capture the events are relative and go to that window's captured view; otherwise the pointer moves over the
     * focused window (hover) and a click is a press and release at the pointer. False for an unknown word.
     */
    static boolean mouse(List<View> roots, String what) {
        Matcher move = MOVE.matcher(what);
        if (!move.matches() && !what.equals("click")) {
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
        StartHost.say("mouse click" + (captured != null ? " (pointer captured)" : " at " + (int) pointerX + ","
                + (int) pointerY + " px"));
        int left = MotionEvent.BUTTON_PRIMARY;
        View to = captured != null ? captured : window;
        float x = captured != null ? 0 : pointerX;
        float y = captured != null ? 0 : pointerY;
        send(to, down, MotionEvent.ACTION_DOWN, left, left, x, y);
        send(to, down, MotionEvent.ACTION_BUTTON_PRESS, left, left, x, y);
        send(to, down, MotionEvent.ACTION_BUTTON_RELEASE, 0, left, x, y);
        send(to, down, MotionEvent.ACTION_UP, 0, left, x, y);
        return true;
    }

    /**
     * One mouse event to a window, as its view root hands it on: a captured one (to a window with pointer capture,
     * x and y relative) to dispatchCapturedPointerEvent; else a touch action to dispatchTouchEvent and a hover or
     * button action to dispatchGenericMotionEvent (x and y on the screen, given in the window's coordinates).
     */
    private static void send(View window, long down, int action, int buttons, int actionButton, float x, float y) {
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
