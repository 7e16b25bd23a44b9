/*
 * Shows the bundled open-source license page from the app's assets in a CustomWebView, with a
 * custom action bar built the same way as the about screen's. onCreate loads the page and sets a
 * wide viewport, overview mode, single-column layout and a 350 percent initial scale.
 * onCreateOptionsMenu sizes the bar's padding, exit icon and title text from the action bar height
 * and the visible window's shorter side. It picks smaller ratios on tablets or in pad PC mode,
 * then sets the open-source license title.
 */
package com.huawei.ahdp;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.design.animation.DeviceIdUtils;

import com.huawei.cloud.R;
import com.huawei.cloud.wi.CustomWebView;

public class LicenseActivity extends Activity {
    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        CustomWebView webViewOpenSourceLicense = (CustomWebView) findViewById(R.id.licenseWebView);
        webViewOpenSourceLicense.loadUrl("file:///android_asset/licenses.html");
        webViewOpenSourceLicense.getSettings().setUseWideViewPort(true);
        // The scale is a percentage, so the page starts at 3.5 times its size before overview mode
        // fits it to the view.
        webViewOpenSourceLicense.setInitialScale(350);
        webViewOpenSourceLicense.getSettings().setLoadWithOverviewMode(true);
        webViewOpenSourceLicense.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        LayoutInflater inflater = getLayoutInflater();
        actionBar.setCustomView(inflater.inflate(R.layout.userlist_menu_ahdp, (ViewGroup) null));
        // 16 is DISPLAY_SHOW_CUSTOM, showing only the inflated custom view.
        actionBar.setDisplayOptions(16);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        float screenWidth = frame.width();
        float screenHeight = frame.height();
        // The shorter side is used, so sizes stay the same in either orientation.
        float width = screenWidth > screenHeight ? screenHeight : screenWidth;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.userlist_menu);
        // 18.3% of the bar height on top and bottom: 30 px each for a 168 px bar.
        rl.setPadding(0, (int) (actionBar.getHeight() * 0.183f), 0, (int) (actionBar.getHeight() * 0.183f));
        ImageView im = (ImageView) findViewById(R.id.user_menu_exit);
        ViewGroup.LayoutParams params = im.getLayoutParams();
        // On tablets or in pad PC mode the icon takes 10% of the shorter side, otherwise 15%: 108
        // or 162 px at 1080.
        if (DeviceIdUtils.isTabletDevice(this) || DeviceIdUtils.isPadPcModeEnabled()) {
            params.width = (int) (0.1f * width);
        } else {
            params.width = (int) (0.15f * width);
        }
        im.setLayoutParams(params);
        // For a 1080 px side and a 168 px bar this gives 18 px left and right and 8 px top and
        // bottom, after truncation.
        im.setPadding((int) (0.0167f * width), (int) (actionBar.getHeight() * 0.05f), (int) (0.0167f * width), (int) (actionBar.getHeight() * 0.05f));
        // Unlike the about screen's listener, this one is also given the icon itself.
        im.setOnTouchListener(new MenuExitTouchListener(this, im));
        TextView tv = (TextView) findViewById(R.id.user_menu_text);
        if (DeviceIdUtils.isTabletDevice(this) || DeviceIdUtils.isPadPcModeEnabled()) {
            // In pixels: at a 1080 px shorter side, 32.4 px on tablets or 37.8 px on
            // phones.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * width);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * width);
        }
        tv.setText(R.string.open_source_license);
        return true;
    }
}
