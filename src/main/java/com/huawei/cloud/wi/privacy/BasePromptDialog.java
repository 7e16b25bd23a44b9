/*
 * Abstract prompt dialog that builds its body from the law_content_dialog_view layout and keeps it
 * scrollable whatever space the dialog gets. createSubDialog inflates the layout into contentView,
 * lets UpdateAgreementDialog.initView fill it, pads three rows, and hands the view to the
 * AlertDialog builder. observeLayout then watches the inner content_scroll: if a layout pass gives
 * it no height, the whole body is moved into a new outer ScrollView held in wrapperScroll, and
 * once the inner view has height again the wrapper is removed. Configuration changes rerun this
 * check.
 */
package com.huawei.cloud.wi.privacy;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;

abstract class BasePromptDialog extends PromptDialog {
    private static final String TAG = "BasePromptDialog";

    /**
     * Outer ScrollView that exists only while the inner scroll view has no height; null otherwise.
     */
    protected ScrollView wrapperScroll;

    protected ScrollView contentScroll;

    /**
     * Root of the inflated dialog body; createSubDialog must set it before observeLayout runs.
     */
    protected View contentView;

        /**
         * The listener removes itself once the check has settled, so each call checks only once.
         * It must be called again whenever the available space changes.
         */
        private void observeLayout() {
        contentScroll = (ScrollView) contentView.findViewById(R.id.content_scroll);
         if (contentScroll == null) {
         return;
          }
          // The parent is read inside the callback, after a layout pass has run and contentView
          // has been placed in the dialog.
          contentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                       // A height of zero or less means the inner scroll area was squeezed out, so
                       // the whole body is wrapped in one outer ScrollView and the listener is
                       // then removed below.
                       if (contentScroll.getHeight() <= 0) {
                        ViewParent parent = contentView.getParent();
                         if (parent instanceof ViewGroup) {
                              ViewGroup wrapper = (ViewGroup) parent;
                             wrapper.removeView(contentView);
                                wrapperScroll = new ScrollView(getActivity());
                                wrapperScroll.addView(contentView);
                              wrapper.addView(wrapperScroll);
                           }
                        } else if (wrapperScroll != null) {
                           // Unwrap: take the body back out of the outer ScrollView and put it
                           // where the wrapper was.
                           View content = wrapperScroll.getChildAt(0);
                           wrapperScroll.removeView(content);
                            ViewParent parent = wrapperScroll.getParent();
                           if (parent instanceof ViewGroup) {
                               ViewGroup wrapper = (ViewGroup) parent;
                               wrapper.removeView(wrapperScroll);
                              wrapper.addView(content);
                       }
                       wrapperScroll = null;
                       // Keep listening for one more pass so the height is checked without the wrapper.
                       return;
                   }
                    contentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               }
       });
   }

    @Override
    public void createSubDialog(AlertDialog.Builder builder) {
        Log.d(TAG, "subCreateDialog");

        // Inflated without a parent; the AlertDialog supplies one through setView.
        contentView = LayoutInflater.from(getActivity()).
            inflate(R.layout.law_content_dialog_view, null);
        ((UpdateAgreementDialog)this).initView();

        TableRow buttonLayout = (TableRow)contentView.findViewById(R.id.dialog_prompt_button);
        FrameLayout horizontalScrollView = (FrameLayout)contentView.findViewById(R.id.view_royal_update_frame);
        LinearLayout contentLayout = (LinearLayout)contentView.findViewById(R.id.law_content_layout);
        // All three views get the same horizontal padding; any view missing from the layout is
        // skipped by the null check in setDialogPadding.
        setDialogPadding(contentLayout);
        setDialogPadding(buttonLayout);
        setDialogPadding(horizontalScrollView);
        builder.setView(contentView);

        // 监听相应区域的LayoutChanged事件，动态为ScrollView控件添加或移除父布局
        observeLayout();
    }

    /**
     * A rotation or resize changes the available space, so the height check is armed again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
       super.onConfigurationChanged(configuration);
        observeLayout();
    }
}
