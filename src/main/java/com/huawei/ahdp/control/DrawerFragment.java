package com.huawei.ahdp.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.animation.DeviceIdUtils;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.ahdp.core.R;

public class DrawerFragment extends Fragment {
    private Activity activity;
    private View rootView;
    /**
     * Handler of the drawer.
     * The drawer contains 2 tabs, the 'control center' tab and the 'my desktop' tab.
     */
    private DrawerHandler drawerHandler;

    // whether 'my desktop' tab is hidden, default is false, can be set via setTabsHidden()
    private boolean tabsHidden = false;

    // 点击item的监听器
    private DrawerHandler.ControlCenterListener controlCenterListener = null;

    /**
     * Convert the value from dp to px.
     *
     * @param context context
     * @param dpValue value to be converted
     * @return integer
     */
    private int dpToPx(Context context, float dpValue) {
        // Truncates instead of rounding, unlike DisplayUtil.dpToPx, e.g. 10 dp at density 2.75
        // gives 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Changes the layout params in place without requesting a layout. rootView must exist, so call
     * this from onCreateView or later.
     */
    public void updateDrawerLayoutSize() {
        View layout = rootView.findViewById(R.id.drawer_root_layout);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Whether the device is phone or tablet
        boolean isTablet = DeviceIdUtils.isTabletDevice(activity);
        // When DeviceIdUtils.isTabletDevice(activity) holds, only the width is set and the height is left as it was.
        if (isTablet) {
            lp.width = dpToPx(activity, 350);
        } else {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // phone in landscape, change width
                lp.width = dpToPx(activity, 320);
                // -1 is MATCH_PARENT, so the drawer fills the height in landscape and the width in
                // portrait.
                lp.height = -1;
            } else {
                lp.height = dpToPx(activity, 420);
                lp.width = -1;
            }
        }
    }

    /**
     * Set the value of fps.
     *
     * @param fps int value.
     */
    public void setFps(int fps) {
        // Does nothing until the view exists, or when the layout lacks the fps item.
        if (getView() == null) {
            return;
        }
        ItemView fpsItem = getView().findViewById(R.id.item_view_fps);
        if (fpsItem == null) {
            return;
        }
        fpsItem.setText(Integer.toString(fps));
    }

    /**
     * Set the listener from outside. The listener is a DrawerHandler.ControlCenterListener type
     *
     * @param listener DrawerHandler.ControlCenterListener type listener
     */
    public void setListener(DrawerHandler.ControlCenterListener listener){
        // The listener is passed to the drawer handler only in onViewCreated, so one set after the
        // view is created does not reach it.
        this.controlCenterListener = listener;
    }

    /**
     * Set if the 'my desktop' tab should be hide.
     *
     * @param tabsHidden boolean value
     */
    public void setTabsHidden(boolean tabsHidden) {
        // Applied only in onViewCreated, so setting it later does not change the current view.
        this.tabsHidden = tabsHidden;
    }

    /**
     * Set the value which is shown for internet delay.
     *
     * @param delay the value
     */
    public void setInternetDelay(int delay) {
        // Does nothing until the view exists. The value is shown with an ms suffix.
        if (getView() == null) {
            return;
        }

        ItemView internetDelayItem = getView().findViewById(R.id.item_view_internet_delay);
        if (internetDelayItem == null) {
            return;
        }

        internetDelayItem.setText(Integer.toString(delay) + "ms");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated.
        if(rootView == null)
            rootView = inflater.inflate(R.layout.drawer_side_layout, container, false);

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused view may still be attached to its old parent, and a view that has a parent
        // cannot be added to another one.
        if (parent != null) {
            parent.removeView(rootView);
        }

        updateDrawerLayoutSize();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler, and with it the tabs, is created once per fragment instance, so tabs are
        // never added twice.
        if(drawerHandler == null) {
            drawerHandler = new DrawerHandler(this);
        }

        if (tabsHidden) {
            drawerHandler.hideMyDeskTab();
        }

        drawerHandler.setControlCenterListener(controlCenterListener);
    }
}
