package com.huawei.ahdp.virtualkeyboard.view;

import android.view.View;
import android.view.Window;

final class ImmersiveUiListener implements View.OnSystemUiVisibilityChangeListener{

    final Window window;

    ImmersiveUiListener(Window window) {
        this.window = window;
    }

    /**
     * Re-applies the same flags on every visibility change, so bars revealed by a swipe hide
     * again.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // sticky immersive full screen with hidden navigation and status bars
        window.getDecorView().setSystemUiVisibility(0x1706);
    }
}
