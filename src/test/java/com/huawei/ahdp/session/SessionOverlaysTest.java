/*
 * Covers what the session screen lays over the desktop: the first-run guide, the float ball menu,
 * and the watermark, latency indicator, tracker and mobile-data toast that engine reports produce.
 * Each test opens a session through SessionTestSupport before it runs and ends it afterwards.
 * Engine reports are played by engineCalls, which invokes LibHDP's callbacks by name on a separate
 * thread. waitFor turns the main looper until the screen reflects each report.
 */
package com.huawei.ahdp.session;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.endSession;
import static com.huawei.ahdp.session.SessionTestSupport.engineCalls;
import static com.huawei.ahdp.session.SessionTestSupport.openSession;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.ahdp.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the session screen lays over the desktop: guide, float ball menu, and what the engine reports. */
@RunWith(RobolectricTestRunner.class)
public class SessionOverlaysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback bindVmService registers and read by waitFor conditions on the test
     * thread; the copy-on-write list lets both touch it without locking.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * openSession returns a SessionActivity, and assigning it here relies on that being a
     * VmActivity, whose floatBar, floatMenu and latencyIndicator the tests read.
     */
    private VmActivity screen;

    @Before
    public void startSession() throws Exception {
        screen = openSession(bindVmService(states), states, "hwcloud://localhost/vmName=desk1");
        // Beyond state 4, this waits for VmService.sharedStats.flags to become nonzero;
        // SessionScreenTest reads that same field as the surface width.
        waitFor(() -> states.contains(4) && VmService.sharedStats.flags != 0);
    }

    @After
    public void endTheSession() {
        // endSession only releases the session if state 8 has not been seen yet, so the
        // process-wide engine does not carry this session into the next test.
        endSession(states);
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up comes 50 ms after the down at the same point, well inside the long-press timeout,
        // so the pair counts as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click runs after the touch
    }

    @Test
    public void firstRunGuideClosesForGoodThenTheFloatBallOpensAndClosesItsMenu() {
        View guide = screen.findViewById(R.id.user_guide_view);
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        // This closes the guide at once, instead of stepping through every tip as MyDesktopsTest
        // does.
        screen.findViewById(R.id.tip_one_more_time).performClick(); // "close directly"
        assertEquals(View.INVISIBLE, guide.getVisibility());

        tap(screen.floatBar);
        assertTrue(screen.floatMenu.isExpanded());
        View keyboardItem = screen.floatMenu.getItems().get(0).view;
        assertTrue(keyboardItem.getParent() != null);
        // The second tap collapses the menu, but the item views are only detached later, so the
        // detach is waited for rather than asserted at once.
        tap(screen.floatBar);
        assertFalse(screen.floatMenu.isExpanded());
        waitFor(() -> keyboardItem.getParent() == null);
    }

    @Test
    public void engineReportsShowAsWatermarkLatencyTrackerAndMobileToast() throws Exception {
        waitFor(engineCalls("onCreateWaterMask")::isDone);
        // The watermark text arrives as UTF-8 bytes, as it would through JNI, and the view must
        // draw it decoded.
        waitFor(engineCalls("onAddTextWaterMask", 0L, 30, 100, 200, 0xff0000ff, 0.0,
                "user01".getBytes(StandardCharsets.UTF_8))::isDone);
        FrameLayout frame = screen.findViewById(R.id.watermaskview);
        waitFor(() -> frame.getChildCount() == 1);
        WaterMarkView mark = (WaterMarkView) frame.getChildAt(0);
        // Robolectric's shadow canvas records draw calls instead of pixels, so the first recorded
        // text event is the watermark's text.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        mark.draw(canvas);
        assertEquals("user01", shadowOf(canvas).getDrawnTextEvent(0).text);
        waitFor(engineCalls("onDelWaterMask")::isDone);
        // Deleting the watermark must remove its view from the frame, taking the child count from
        // 1 back to 0.
        waitFor(() -> frame.getChildCount() == 0);

        TextView latency = screen.latencyIndicator.findViewById(R.id.float_center_text);
        waitFor(engineCalls("onNetStatusChanged", 30, 0, 0, 1)::isDone);
        // Waiting on the prefix first lets the exact assert below give a readable failure. The
        // text is the latency in ms, CR LF, then a quality label: 30 ms gives excellent, and 300
        // ms gives bad.
        waitFor(() -> latency.getText().toString().startsWith("30ms"));
        assertEquals("30ms\r\n" + screen.getString(R.string.hdp_net_excellent), latency.getText().toString());
        waitFor(engineCalls("onNetStatusChanged", 300, 0, 0, 1)::isDone);
        waitFor(() -> latency.getText().toString().equals("300ms\r\n" + screen.getString(R.string.hdp_net_bad)));

        waitFor(engineCalls("onWrTracker", 1, 0, 7, 3, 5000L, 3000L, 1280, 720)::isDone);
        waitFor(() -> screen.findViewById(R.id.status) != null);
        TextView status = screen.findViewById(R.id.status);
        ProgressBar bar = screen.findViewById(R.id.tracker);
        bar.draw(new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888)));
        // The report's 5000 and 3000 appear as DEC 5.00 and CSC 3.00, with TOTAL 8.00 as their
        // sum. The bar's 50 and 80 are ten times DEC and TOTAL.
        assertEquals("50/80", bar.getProgress() + "/" + bar.getSecondaryProgress());
        assertTrue(status.getText().toString(),
                status.getText().toString().startsWith("MEDIACODEC H264 PKT      7 REF 3 DEC  5.00 CSC  3.00 TOTAL  8.00 @ 1280x 720"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network is made active, and the connectivity broadcast tells the
        // screen about it. Unlike MyDesktopsTest, this class leaves USER_SETTING_MOBILE_TOAST
        // unset, so the toast is expected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.mobile_net_toast), ShadowToast.getTextOfLatestToast());
    }
}
