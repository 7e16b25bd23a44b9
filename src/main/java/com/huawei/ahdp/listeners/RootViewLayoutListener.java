/*
 * Reacts to each global layout of the session root by comparing its width, height, left edge and
 * the DeviceIdUtils.isLargeScreen result with the values from the previous call. A size change
 * re-centres the touch pad cursor unless the pointer is captured. When capture is not skipped, a
 * taller root is taken as the system keyboard closing. When capture is skipped, any geometry
 * change may start the timer, and it refreshes the floating button's screen size.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.support.design.animation.DeviceIdUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.session.ExtendKeyBar;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.ScrollView2D;

public class RootViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ExtendKeyBar extendKeyBar;

    private final VmWindow window;

    /**
     * The snapshot of the previous layout starts at 0 and false, so the first layout with a
     * non-zero height counts as a change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private int lastLeft = 0;
    private boolean lastLandscape = false;

    private ScrollView2D scrollView;

    public RootViewLayoutListener(Activity activity) {
        this.window = (VmWindow) activity;
    }

    @Override
    public void onGlobalLayout() {
        // The key bar and scroll view are fetched again on each layout rather than held from
        // construction.
        extendKeyBar = window.getExtendKeyBar();
        scrollView = window.getScrollView();
        FrameLayout frameLayout = window.getSessionViewRoot();
        final boolean nowLandscape = DeviceIdUtils.isLargeScreen(window);
        final boolean pointerCaptured = window.isPointerCaptured();
        Rect r = new Rect();
        window.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(r);
        if ((lastWidth != frameLayout.getWidth()
                || lastHeight != frameLayout.getHeight()) && !pointerCaptured) {
            window.getTouchPadView().setPosition(
                    frameLayout.getWidth() / 2, frameLayout.getHeight() / 2);
        }
        // Only height growth triggers this branch. When capture is skipped, a change in width,
        // left edge or the large-screen result is handled by the branch below instead.
        if (!window.isSkipCapture() && lastHeight < frameLayout.getHeight()) {
            if (!extendKeyBar.isPinned()) {
                window.getExtendKeyBarListener().hideKeyBar();
            }
            if (scrollView != null) {
                scrollView.setKeyboardShown(false);
            }
            window.setSystemKeyboardShown(false);
        } else if (window.isSkipCapture() && (lastWidth != frameLayout.getWidth()
                || lastHeight != frameLayout.getHeight() || lastLeft != frameLayout.getLeft()
                || nowLandscape != lastLandscape)) {
            AhdpApplication app = (AhdpApplication) window.getApplication();
            // While isInTimer is true, later layouts neither restart the timer nor hide the
            // keyboard again.
            if ((DeviceIdUtils.isPcCastModeEnabled(window) || app.isClipboardSyncEnabled()
                    || nowLandscape != lastLandscape)
                    && !window.getTimerHandler().isInTimer()) {
                Log.v("RootViewLayoutListener", "[solution] startTimer");
                window.getTimerHandler().startTimer(false);
                window.hideKeyboardAndCapture();
            }
            if (window.getFab() != null) {
                Log.i("RootViewLayoutListener", "float btn windows resize");
                window.getFab().updateScreenSize();
            }
        }

        // Saved after both branches, so every comparison above sees the previous layout.
        lastLeft = frameLayout.getLeft();
        lastWidth = frameLayout.getWidth();
        lastHeight = frameLayout.getHeight();
        lastLandscape = nowLandscape;
    }
}
