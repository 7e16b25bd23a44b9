/*
 * Base dialog fragment that refuses to show the same instance twice or to show over a finishing
 * activity. showDialog sets mIsAdded after a successful show, and both dismiss and onDismiss clear
 * it, so a dismissed instance can be shown again. setDialogPadding is a helper for subclasses to
 * add horizontal padding to their views.
 */
package com.huawei.cloud.wi.privacy;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;

import com.huawei.ahdp.utils.Log;

import java.util.UUID;

public class BaseDialog extends DialogFragment {
    private static final String TAG = "BaseDialog";

    /**
     * Set only after show succeeds; while it is true, showDialog returns false without showing.
     */
    private boolean mIsAdded = false;

    /**
     * A random tag per instance, so each dialog gets its own fragment-manager tag.
     */
    private String mTAG = UUID.randomUUID().toString();

    protected PrivacyConfig privacyConfig;

    /**
     * Pads left and right by 25 dp converted to pixels, but only when EmuiInfo.emuiApiLevel is at
     * least 8; when the level is 0 because the property could not be read, nothing is padded.
     */
    protected void setDialogPadding(View inflate) {
        int i = EmuiInfo.emuiApiLevel;
        float density;
        if (i >= 8) {
            if (inflate != null) {
                if (i >= 16) {
                    density = getContext().getResources().getDisplayMetrics().density;
                } else {
                    density = getContext().getResources().getDisplayMetrics().density;
                }
                float f = (float) 25;
                // Rounds to the nearest pixel: at density 2.75, 25 * 2.75 + 0.5 = 69.25, which is
                // cast to 69 px.
                int round = (int) ((f * density) + 0.5f);
                inflate.setPadding(round, 0, round, 0);
            }
        }
    }

    /**
     * Returns false without showing when the activity is finishing or destroyed, when this
     * instance is already shown, or when show throws; exceptions are logged, not rethrown.
     */
    public boolean showDialog(Activity activity) {
        boolean success = true;

        if ((activity.isFinishing() || activity.isDestroyed())) {
            success = false;
        } else {
            Log.i(TAG, "show mIsAdded: " + mIsAdded);
            if (mIsAdded) {
                return false;
            }
            try {
                show(activity.getFragmentManager(), mTAG);
                mIsAdded = true;
            } catch (Exception e) {
                success = false;
                Log.e(TAG, e.toString());
            }
        }
        Log.d(TAG, "show, isSuccess = " + success);
        return success;
    }

    /**
     * Clears the shown flag first, then dismisses allowing state loss, so a call made after the
     * activity saved its state does not throw; with no fragment manager the fragment is not
     * attached and nothing is dismissed.
     */
    @Override
    public void dismiss() {
        Log.i(TAG, "dismiss");
        mIsAdded = false;
        try {
            if (getFragmentManager() != null) {
                Log.i(TAG, "dismissAllowingStateLoss");
                super.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Also clears the flag when the dialog closes without dismiss being called.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.i(TAG, "onDismiss");
        this.mIsAdded = false;
        super.onDismiss(dialogInterface);
    }
}
