/*
 * Requests landscape or reverse landscape from the physical rotation readings, and does neither
 * while PC cast mode is on. The landscape field records the direction last seen, so each direction
 * is requested once until the device turns the other way. A visible system keyboard is hidden on
 * each request.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.design.animation.DeviceIdUtils;
import android.view.OrientationEventListener;

import com.huawei.ahdp.session.VmWindow;

public class OrientationListener extends OrientationEventListener {
    private final VmWindow window;

    public OrientationListener(Activity context) {
        super(context);
        window = (VmWindow) context;
    }

    /**
     * Set true by a reading from 241 to 299 and false by one from 61 to 119. setLandscape lets the
     * owner seed it.
     */
    private boolean landscape = false;

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    @Override
    public void onOrientationChanged(int iOrientation) {
        if (iOrientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Only the bands 61–119 and 241–299 act; every other reading, including those within 10
        // degrees of 0, changes nothing. Example: 90 while landscape is true requests reverse
        // landscape and clears the field. A later 270 then requests landscape and sets it again.
        if (iOrientation <= 350 && iOrientation >= 10) {
            if (iOrientation > 60 && iOrientation < 120) {
                if (!DeviceIdUtils.isPcCastModeEnabled(window) && landscape) {
                    window.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    if (window.isSystemKeyboardShown()) {
                        window.hideKeyboardAndCapture();
                    }
                }
                // Cleared even when cast mode blocked the request, so the next reading from 241 to
                // 299 will request landscape.
                landscape = false;
            } else if (iOrientation <= 150 || iOrientation >= 210) {
                if (iOrientation > 240 && iOrientation < 300) {
                    if (!DeviceIdUtils.isPcCastModeEnabled(window) && !landscape) {
                        window.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        if (window.isSystemKeyboardShown()) {
                            window.hideKeyboardAndCapture();
                        }
                    }
                    landscape = true;
                }
            }
        }
    }
}
