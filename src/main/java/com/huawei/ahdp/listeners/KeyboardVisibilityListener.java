/*
 * Watches global layouts for the soft keyboard covering more than a third of the root view. When
 * it does, the listener asks SessionState for care info with 0, scrolls up if the stored vertical
 * margin lies below the visible area, and clears both margins.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.session.VmWindow;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final VmWindow window;

    public KeyboardVisibilityListener(Activity context) {
        window = (VmWindow) context;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        window.getScrollView().getWindowVisibleDisplayFrame(r);
        int screenHeight = window.getScrollView().getRootView().getHeight();

        // Example: with root height 2400 and visible bottom 1500, 900 is covered, which is more
        // than 800, so the branch runs. With bottom 1700 only 700 is covered and nothing happens.
        if ((screenHeight - r.bottom) > (screenHeight / 3)) {
            SessionState.getInstance().requestCareInfo(0);
            if (window.getLayoutMarginY() > r.bottom) {
                window.getScrollView().scrollTo(
                        window.getLayoutMarginX(), r.bottom);
            }
            window.setLayoutMarginY(0);
            window.setLayoutMarginX(0);
        }
    }
}
