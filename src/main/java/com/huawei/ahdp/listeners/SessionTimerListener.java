/*
 * Carries out the window's reactions to timer expiry. Timer 1 restores the layout: it clears skip
 * capture, resets the display scale to the base scale, applies that scale to the gesture, remote
 * and touch pad views and to the key mapper, and then reports the display size as a resolution
 * change. Timer 4 shows the tryuse_timeout prompt. Other ids are ignored.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.TimerHandler;

public class SessionTimerListener implements TimerHandler.OnTimerListener {
    private final VmWindow window;
    private final Handler handler;

    public SessionTimerListener(Activity activity) {
        window = (VmWindow) activity;
        handler = window.getUiHandler();
    }

    @Override
    public void onTimeOut(int timerId) {
        switch (timerId) {
            case 1:
                // Posted to the window's UI handler, so the view updates run there rather than on
                // the thread that called onTimeOut.
                handler.post(() -> {
                    Log.v("SessionTimerListener", "[solution] TIMER_ID_LAYOUT onTimeOut");
                    window.setSkipCapture(false);
                    window.setDisplayScale(window.getBaseScale());
                    window.getGestureView().updateLayout();
                    float displayScale = window.getDisplayScale();
                    if (window.getRemoteView() != null) {
                        window.getRemoteView().setZoom(displayScale);
                    }
                    window.getTouchPadView().setZoom(displayScale);

                    KeyboardMapper keyboardMapper = window.getKeyboardMapper();
                    // The mapper gets the inverse of the zoom; for example, display scale 2 gives
                    // factor 0.5.
                    keyboardMapper.setScaleFactor(1f / displayScale);

                    Rect screenRect = window.getDisplayRect();
                    window.onResolutionChanged(screenRect.right,
                            screenRect.bottom);
                });
                break;
            case 4:
                Log.i("SessionTimerListener", "Recv TIMER_ID_LOGIN msg.");
                // Unlike timer 1, this runs directly on the calling thread.
                window.displayPromptMessage(window.getResources().getString(R.string.tryuse_timeout), true);
                break;
        }
    }
}
