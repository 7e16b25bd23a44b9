package com.huawei.ahdp;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Exit icon of the custom action bar (userlist_menu): the icon shows pressed while touched and
 * the activity finishes when the touch is released, as BaseActivity's own exit icon does.
 */
public class MenuExitTouchListener implements View.OnTouchListener {
    private final Activity activity;

    private final View exitView;

    public MenuExitTouchListener(Activity activity, View exitView) {
        this.activity = activity;
        this.exitView = exitView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                exitView.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                exitView.setPressed(false);
                activity.finish();
                break;
            case MotionEvent.ACTION_CANCEL:
                exitView.setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }
}
