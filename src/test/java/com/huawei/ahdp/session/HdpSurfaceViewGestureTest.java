/*
 * Feeds built finger events straight into HdpSurfaceView.onTouchEvent and checks which session
 * listener calls result. The listener is a dynamic proxy that records each call as its method name
 * plus its arguments, such as "onSingleTap[100.0, 200.0]". The tests then look for given entries.
 * The view is 1920 by 1080 on an activity that is constructed but not created, and modes are
 * switched through the view's setters before touching.
 */
package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.huawei.ahdp.session.gesture.PointerInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The session surface turns touches into the session's gestures.
 */
@RunWith(RobolectricTestRunner.class)
public class HdpSurfaceViewGestureTest {
    private final List<String> calls = new ArrayList<>();
    private HdpSurfaceView view;

    @BeforeClass
    public static void loadLogNatives() {
        System.loadLibrary("AhdpBase"); // loaded by the app before anything logs
    }

    @Before
    public void setUp() {
        HdpSurfaceView.HdpSessionListener listener = (HdpSurfaceView.HdpSessionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {HdpSurfaceView.HdpSessionListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Boolean methods get FALSE because null cannot unbox to a primitive boolean;
                    // methods with no result get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        view = new HdpSurfaceView(activity, 1920, 1080, listener);
    }

    /**
     * Pointer ids default to each pointer's index.
     */
    private static MotionEvent event(long time, int action, float... xy) {
        return event(time, action, null, xy);
    }

    /**
     * xy holds x, y pairs, one finger pointer per pair; every event has down time 0, and both
     * precisions are 1.
     */
    private static MotionEvent event(long time, int action, int[] ids, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids == null ? i : ids[i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(long time, int action, float... xy) {
        view.onTouchEvent(event(time, action, xy));
    }

    @Test
    public void tapClicksWhereTappedAndTouchPadModeMovesTheCursor() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 200);
        touch(50, MotionEvent.ACTION_UP, 100, 200);
        // A 50 ms tap with no movement must click at the same point, reported as floats.
        assertTrue(calls.toString(), calls.contains("onSingleTap[100.0, 200.0]"));

        calls.clear();
        // In touch pad mode the expected call matches the step between the two moves: 20 − 14 = 6
        // and 12 − 7 = 5, over 1032 − 1016 = 16 ms.
        view.setSecondaryMode(true);
        touch(1000, MotionEvent.ACTION_DOWN, 10, 10);
        touch(1016, MotionEvent.ACTION_MOVE, 14, 7);
        touch(1032, MotionEvent.ACTION_MOVE, 20, 12);
        assertTrue(calls.toString(), calls.contains("onMouseMove[6, 5, 16]"));
    }

    @Test
    public void twoFingerDoubleTapSwitchesServerGesturesEvenInGestureMode() {
        view.setGestureMode(true);
        view.setMouseEnabled(true);
        // The detector times a double tap by the wall clock (300 ms): both taps are built first, then sent back to back.
        List<MotionEvent> taps = new ArrayList<>();
        // Two taps, at t = 0 and 120. Each puts a second finger down at +10, lifts it at +40 and
        // lifts the first at +50; 1 << 8 puts pointer index 1 in the action's index bits.
        for (long t = 0; t <= 120; t += 120) {
            taps.add(event(t, MotionEvent.ACTION_DOWN, 100, 100));
            taps.add(event(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 300, 100));
            taps.add(event(t + 40, MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 100, 300, 100));
            taps.add(event(t + 50, MotionEvent.ACTION_UP, 100, 100));
        }
        taps.forEach(view::onTouchEvent);
        // The double tap must give exactly one onRelease call.
        assertEquals(calls.toString(), 1, calls.stream().filter("onRelease"::equals).count());
    }

    @Test
    public void fingersLiftedInServerGestureModeAreEachSentUpByTheirId() {
        List<String> lifted = new ArrayList<>();
        HdpSurfaceView.HdpSessionListener listener = (HdpSurfaceView.HdpSessionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {HdpSurfaceView.HdpSessionListener.class},
                (proxy, method, args) -> {
                    // Keeps only onPointersChanged calls whose second argument is 1, and from them
                    // the ids of pointers flagged 262144.
                    if (method.getName().equals("onPointersChanged") && (Integer) args[1] == 1) {
                        for (Object info : (List<?>) args[0]) {
                            if (((PointerInfo) info).pointFlag == 262144) {
                                lifted.add("id " + ((PointerInfo) info).id);
                            }
                        }
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        view = new HdpSurfaceView(Robolectric.buildActivity(Activity.class).get(), 1920, 1080, listener);
        view.setGestureMode(true);
        // Three fingers go down; the middle one lifts, then the third, now second in the event, lifts.
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 200, 100);
        // Pointer ids follow the index here, 0 to 2.
        touch(20, MotionEvent.ACTION_POINTER_DOWN | (2 << 8), 100, 100, 200, 100, 300, 100);
        touch(30, MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 100, 200, 100, 300, 100);
        // With id 1 gone, the event lists ids 0 and 2, so index 1 now holds id 2; the lift must be
        // sent as id 2, not as index 1.
        view.onTouchEvent(event(40, MotionEvent.ACTION_POINTER_UP | (1 << 8), new int[] {0, 2}, 100, 100, 300, 100));
        assertEquals(Arrays.asList("id 1", "id 2"), lifted);
    }
}
