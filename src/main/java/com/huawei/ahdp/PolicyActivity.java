/*
 * Shows a privacy policy read from a UTF-8 asset chosen by the system language, and builds a
 * custom action bar. onCreate sets the layout and fills the policy text. onCreateOptionsMenu swaps
 * in the userlist_menu layout as the action bar view, measures the window's visible frame, and
 * sizes the exit icon, its padding and the title text from the smaller screen side. Smaller
 * factors are used in pad-PC or PC-cast mode.
 */
package com.huawei.ahdp;

import android.app.ActionBar;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.animation.DeviceIdUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.cloud.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 显示隐私声明内容界面
 * 
 */

public class PolicyActivity extends BaseActivity
{
    /** menu内边距比例 */
    private float menuPaddingRatio         = 0.183f;
    /** menu上下内边距比例 */
    private float menuExitVerticalPaddingRatio   = 0.05f;
    /** menu左右内边距比例 */
    private float menuExitHorizontalPaddingRatio = 0.0167f;
    /** 设备屏幕宽度 */
    private float screenWidth;
    /** 设备屏幕高度 */
    private float screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy);

        TextView text = (TextView)findViewById(R.id.privacy_policy);

        // 获取当前系统语言
        String lang = Locale.getDefault().getLanguage();

        String str;
        if ("zh".equals(lang))//zh简体中文
        {
            // Any locale whose language code is zh gets the Chinese asset, and every other
            // language gets the default one.
            str = this.readAsset("PrivacyPolicyZh.ini");
        }
        else
        {
            str = this.readAsset("PrivacyPolicy.ini");
        }
        // When the asset could not be read, the view is given an empty string.
        text.setText(str);
    }

    /**
     * Reads the whole asset as UTF-8 and returns it, or returns an empty string when an exception
     * occurs; the error is only printed.
     */
    private String readAsset(final String fileName)
    {
        String ret = "";
        InputStream inputStream = null;

        try {
            inputStream = this.getResources().getAssets().open(fileName);
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            ret = EncodingUtils.getString(buffer,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Get the ActionBar here to configure the way it behaves.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userlist_menu,null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        final Rect rect = new Rect();
        // getWindow().getDecorView()得到的view就是activty本身的view
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // The visible display frame is the part of the window not covered by system decorations
        // such as the status bar.
        screenWidth = rect.width();
        screenHeight = rect.height();

        // 获取屏幕大小最小值
        float minValue = (screenWidth > screenHeight ? screenHeight : screenWidth );

        RelativeLayout menuLayout = (RelativeLayout)findViewById(R.id.userlist_menu);

        // 设置上下padding
        menuLayout.setPadding(0, (int)(actionBar.getHeight()*menuPaddingRatio), 0, (int)(actionBar.getHeight()*menuPaddingRatio));

        ImageView exit = (ImageView)findViewById(R.id.user_menu_exit);

        ViewGroup.LayoutParams lp = exit.getLayoutParams();

        // The same mode check is repeated below for the text size.
        if(DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this))
        {
            lp.width = (int) (minValue*0.1f);
        }
        else
        {
            lp.width = (int) (minValue*0.15f);
        }

        exit.setLayoutParams(lp);
        // 设置左右padding
        exit.setPadding((int)(minValue*menuExitHorizontalPaddingRatio)
                , (int)(actionBar.getHeight()*menuExitVerticalPaddingRatio), (int)(minValue*menuExitHorizontalPaddingRatio), (int)(actionBar.getHeight()*menuExitVerticalPaddingRatio));

        // The listener is given both the activity and the icon it handles.
        exit.setOnTouchListener(new MenuExitTouchListener(this,exit));

        TextView text = (TextView)findViewById(R.id.user_menu_text);
        if(DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this))
        {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, minValue*0.03f);
        }
        else
        {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, minValue*0.035f);
        }

        text.setText(R.string.about_menu);

        // Returning true tells Android to show the menu.
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
