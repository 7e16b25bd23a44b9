/*
 * Requests and releases pointer capture for one view, scheduling each change at least 300 ms after
 * the previously scheduled one. The scheduling uses a Handler bound to the constructing thread,
 * which therefore needs a Looper. capturedPointer changes only through setCapturedPointer, so the
 * caller must keep it current; requestCapture and releaseCapture read it to skip redundant work.
 */
package com.huawei.ahdp.session.gesture;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.huawei.ahdp.utils.Log;

public class PointerCaptureManager {
    private boolean capturedPointer = false;
    // Capture changes are spaced at least 300 ms apart; this holds the time of the latest scheduled change.
    private long lastCaptureTime = 0;
    private Handler mainHandler;
    private View view;

    public PointerCaptureManager(View v) {
        this.view = v;
        this.mainHandler = new Handler();
    }

    /**
     * Acts only while this.view's window has focus, and skips the request when v already holds
     * capture.
     */
    private void capturePointer(View v) {
        if (v == null) {
            return;
        }
        if (this.view.hasWindowFocus()) {
            Log.v("CapturedManager", "[MouseCapture] request pointer capture from system");
            if (!v.hasPointerCapture()) {
                v.requestPointerCapture();
                return;
            }
            return;
        }
        Log.v("CapturedManager", "[MouseCapture] capturePointer failed: view or window not focused");
    }

    public void requestCapture() {
        if (this.capturedPointer) {
            Log.v("CapturedManager", "Not need change to capture! capturedPointer: " + this.capturedPointer);
            return;
        }
        Log.i("CapturedManager", "Change cursor focus: capture");
        this.view.requestFocus();
        // Example: at uptime 1000 with lastCaptureTime 0, capture is posted for 1300 and 1300 is
        // stored. A second call at 1100 sees -200, so it is posted at 1600. The stored time can
        // lie in the future.
        long curTime = SystemClock.uptimeMillis();
        long timeDif = curTime - this.lastCaptureTime;
        if (timeDif > 300) {
            this.mainHandler.postDelayed(() -> capturePointer(this.view), 300);
            this.lastCaptureTime = curTime + 300;
            return;
        }
        this.mainHandler.postAtTime(() -> capturePointer(this.view), this.lastCaptureTime + 300);
        this.lastCaptureTime += 300;
    }

    public void setCapturedPointer(boolean capture) {
        this.capturedPointer = capture;
    }

    public void releaseCapture() {
        if (!this.capturedPointer) {
            return;
        }
        Log.i("CapturedManager", "Change cursor focus: system");
        long curTime = SystemClock.uptimeMillis();
        long timeDif = curTime - this.lastCaptureTime;
        // Releases at once when the last change is over 300 ms old; otherwise it queues the
        // release 300 ms after that change. A release at 1200 following a capture scheduled for
        // 1300 therefore runs at 1600.
        if (timeDif > 300) {
            View v = this.view;
            if (v != null && v.hasPointerCapture()) {
                Log.v("CapturedManager", "[MouseCapture] release pointer capture from system");
                v.releasePointerCapture();
            }
            this.lastCaptureTime = curTime;
            return;
        }
        this.mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                View v = PointerCaptureManager.this.view;
                if (v != null && v.hasPointerCapture()) {
                    Log.v("CapturedManager", "[MouseCapture] release pointer capture from system");
                    v.releasePointerCapture();
                }
            }
        }, this.lastCaptureTime + 300);
        this.lastCaptureTime += 300;
    }

    public boolean getCapturedPointer() {
        return this.capturedPointer;
    }
}
