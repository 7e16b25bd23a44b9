/*
 * Measures the soft keyboard's height with an invisible popup window and reports it to a
 * KeyboardChangeListener. The popup is zero pixels wide, full height and resizes for the input
 * method. Each global layout of its content therefore lets checkKeyboardHeight compare the display
 * height with the visible frame. showAtAnchor must be called once the activity window is attached,
 * and destroy drops the listener before dismissing.
 */
package com.huawei.ahdp.utils.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.huawei.ahdp.core.R;

public class SoftKeyboardPopup extends PopupWindow {
    private Activity activity;
    private View contentView;
    private View anchorView;
    private KeyboardChangeListener keyboardListener;

    public SoftKeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        this.contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow, null, false);
        setContentView(contentView);
        // ADJUST_RESIZE makes the popup window shrink when the input method appears, which is what
        // changes the visible frame measured in checkKeyboardHeight.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering any of the activity while it still spans the
        // full height.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView != null) {
                    checkKeyboardHeight(SoftKeyboardPopup.this);
                }
            }
        });

    }


    //internal method
    private void dispatchKeyboardChange(int height, int orientation) {
        if (keyboardListener != null) {
            keyboardListener.onKeyboardChanged(height, orientation);
        }
    }

    static void checkKeyboardHeight(SoftKeyboardPopup softKeyboardPopup) {

        Point screenSize = new Point();

        softKeyboardPopup.activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();

        softKeyboardPopup.contentView.getWindowVisibleDisplayFrame(rect);

        int orientation = softKeyboardPopup.activity.getResources().getConfiguration().orientation;

        // The height is the display height minus the bottom of the visible frame; for example,
        // 2000 - 1200 = 800. A result of 0 means no keyboard is showing, and every result is
        // reported with the current orientation.
        int keyBoardHeight = screenSize.y - rect.bottom;


        if (keyBoardHeight == 0) {
            softKeyboardPopup.dispatchKeyboardChange(0, orientation);
        } else {

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                softKeyboardPopup.dispatchKeyboardChange(keyBoardHeight, orientation);
            } else {
                softKeyboardPopup.dispatchKeyboardChange(keyBoardHeight, orientation);
            }
        }
    }

    public void destroy() {
        // The listener is cleared first, so layouts during or after dismissal report nothing.
        keyboardListener = null;
        dismiss();
    }

    public void setKeyboardListener(KeyboardChangeListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void showAtAnchor() {
        // Showing needs the anchor's window token, so the call does nothing before the activity
        // window is attached or while the popup is already shown.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            // A fully transparent drawable keeps the popup invisible.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
