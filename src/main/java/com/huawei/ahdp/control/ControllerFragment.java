/*
 * Builds the settings panel: onCreateView inflates the layout once and reuses it, and
 * onViewCreated reads each stored HDPSettings value into its item, slider or title and then
 * attaches a listener to each item. The toggle listeners flip an item and write 0 or 1 back. The
 * three resolution listeners share selectionMap to deselect every choice before marking their own,
 * and store index 0, 1 or 2 under a PC-mode key or the normal key. Listeners read the fragment's
 * activity field, so onCreate must run before any click.
 */
package com.huawei.ahdp.control;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Control Fragment
 */

public class ControllerFragment extends Fragment {

    /**
     * Cached inflated layout, kept across view recreation so the same item views and their state
     * are returned again.
     */
    private View rootView;
    /**
     * Set in onCreate and used by every listener as the context for HDPSettings reads and writes.
     */
    Activity activity;
    // Resolution items; all of them are deselected before one is chosen
    Map<View, Boolean> selectionMap = new HashMap<View, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_controller, container, false);
        }
        // A reused view may still be attached to the previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is set; each item's look is set before its listener
        // is attached, so the first click inverts the stored state.
        super.onViewCreated(view, savedInstanceState);
        // Set the state of the Delay Menu
        ItemView delayBtn = (ItemView) this.rootView.findViewById(R.id.item_view_internet_delay);
        // Only a stored 1 counts as on; any other value, such as 0, shows the item off.
        boolean isDelay = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_SHOW_DELAY) == 1 ? true : false;
        delayBtn.setItemSelected(isDelay);
        //Set different pictures based on different selection states
        if (isDelay) {
            // Only the left drawable is given; top, right and bottom drawables are cleared.
            Drawable drawable = getResources().
                    getDrawable(R.drawable.center_network_selected);
            delayBtn.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        } else {
            Drawable drawable = getResources().
                    getDrawable(R.drawable.center_network_normal);
            delayBtn.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }

        // Delay button listener
        delayBtn.setOnClickListener(new InternetDelayClickListener(this, delayBtn));

        // Set the state of the FPS menu
        ItemView fpsBtn = (ItemView) this.rootView.findViewById(R.id.item_view_fps);
        boolean isFPS = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_FPS_VIEW) == 1 ? true : false;
        fpsBtn.setItemSelected(isFPS);
        //Set different pictures based on different selection states
        if (isFPS) {
            Drawable drawable = getResources().
                    getDrawable(R.drawable.center_fps_selected);
            fpsBtn.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        } else {
            Drawable drawable = getResources().
                    getDrawable(R.drawable.center_fps_normal);
            fpsBtn.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }

        // FPS Button listener
        fpsBtn.setOnClickListener(new FpsClickListener(this, fpsBtn));

        // Mouse Cursor speed Setting Slide
        HwSlider slider = (HwSlider) this.rootView.findViewById(R.id.slide_cursor_speed);
        // The stored cursor speed value goes straight into the slider as its progress, with no
        // conversion.
        int select = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_CURSOR_A);
        slider.setProgress(select);

        // Background Run Button
        ItemView backgroundRunBtn = (ItemView) this.rootView.findViewById(R.id.item_background_run);
        boolean isBG = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN) == 1 ? true : false;
        backgroundRunBtn.setItemSelected(isBG);
        // Background Button listener
        backgroundRunBtn.setOnClickListener(new BackgroundRunClickListener(this, backgroundRunBtn));

        // Landscape Lock Button
        ItemView lockLandscapeBtn = (ItemView) this.rootView.findViewById(R.id.item_lock_landscape);
        boolean isLS = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE) == 1 ? true : false;
        lockLandscapeBtn.setItemSelected(isLS);
        // Landscape Lock Button listener
        lockLandscapeBtn.setOnClickListener(new LandscapeLockClickListener(this, lockLandscapeBtn));

        // Turn Off Screen Button
        ItemView autoLockBtn = (ItemView) this.rootView.findViewById(R.id.item_turn_off_screen);
        boolean isAutoLock = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_AUTOLOCK) == 1 ? true : false;
        autoLockBtn.setItemSelected(isAutoLock);
        //Turn Off Screen Button listener
        autoLockBtn.setOnClickListener(new AutoLockClickListener(this, autoLockBtn));

        // Server Gesture Button
        ItemView sevGesBtn = (ItemView) this.rootView.findViewById(R.id.item_server_gesture);
        boolean isSerGesture = HDPSettings.get(this.activity,
                HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE) == 1 ? true : false;
        sevGesBtn.setItemSelected(isSerGesture);
        // Server Gesture Button listener
        sevGesBtn.setOnClickListener(new ServerGestureClickListener(this, sevGesBtn));

        // Resolution Settings
        ExpandableView expandableView = (ExpandableView) this.rootView.findViewById(R.id.ex_expandableView);
        ItemView screen_ratio1 = (ItemView) this.rootView.findViewById(R.id.item_view_screen_ratio1);
        ItemView screen_ratio2 = (ItemView) this.rootView.findViewById(R.id.item_view_screen_ratio2);
        ItemView screen_ratio3 = (ItemView) this.rootView.findViewById(R.id.item_view_screen_ratio3);
        // Index of the chosen resolution item, 0 to 2; PC cast mode keeps its own stored index
        // under a separate key.
        int typeIndex;
        // Resolution setting for PC mode
        if (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this.activity)) {
            typeIndex = HDPSettings.get(this.activity,
                    HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE);
        } else {
            typeIndex = HDPSettings.get(this.activity,
                    HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE);
        }
        // Any other index selects no item and leaves the title unchanged.
        if (typeIndex == 0) {
            screen_ratio1.setItemSelected(true);
            // Item text is split at line breaks and the second line becomes the title, so a text
            // with lines A and B shows B.
            String[] resoluton1 = screen_ratio1.getText().toString().split("\n");

            // Set the text of resolution
            if (resoluton1.length > 1) {
                // The first item alone falls back to its single line when it has no line break.
                expandableView.getTitleView().setText(resoluton1[1]);
            } else {
                expandableView.getTitleView().setText(resoluton1[0]);
            }
        } else if (typeIndex == 1) {
            screen_ratio2.setItemSelected(true);
            String[] resoluton2 = screen_ratio2.getText().toString().split("\n");
            // Unlike the first item, this indexes the second line directly, so the item text must
            // contain a line break.
            expandableView.getTitleView().setText(resoluton2[1]);
        } else if (typeIndex == 2) {
            screen_ratio3.setItemSelected(true);
            String[] resoluton3 = screen_ratio3.getText().toString().split("\n");
            expandableView.getTitleView().setText(resoluton3[1]);
        }
        // The resolution listeners read only the keys of selectionMap and deselect each key; the
        // stored values are not consulted.
        this.selectionMap.put(screen_ratio1, screen_ratio1.isItemSelected());
        this.selectionMap.put(screen_ratio2, screen_ratio1.isItemSelected());
        this.selectionMap.put(screen_ratio3, screen_ratio1.isItemSelected());
        // Resolution button1 listener
        screen_ratio1.setOnClickListener(new ResolutionOneClickListener(this, screen_ratio1, expandableView));
        // Resolution button2 listener
        screen_ratio2.setOnClickListener(new ResolutionTwoClickListener(this, screen_ratio2, expandableView));
        // Resolution button3 listener
        screen_ratio3.setOnClickListener(new ResolutionThreeClickListener(this, screen_ratio3, expandableView));
    }
}
