/*
 * Shows an error screen for an HMS error code passed in the launch intent and offers two ways out:
 * opening the system Settings screen, or finishing with a retry result. onCreate reads the code
 * first and only then builds the layout, because the message text depends on the code. The code
 * becomes a message through a fixed table of string resources, with DeviceInfo.getErrorStringId as
 * a fallback, and is shown as "code:message".
 */
package com.huawei.ahdp.wi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.permission.DeviceInfo;
import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;

public class NetworkSetActivity extends BaseActivity
{
    private static final String TAG = "NetworkSetActivity";
    
    /**
     * Stays 0 when the intent or its extras are missing, which selects the HMS_ErrorCode_0
     * message.
     */
    private int errorCode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        anlyzeParam();
        initNetSettingLayout();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void anlyzeParam()
    {
        Intent intent = getIntent();
        if(null==intent)
        {
            Log.e(TAG, "intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        if(null!=bundle)
        {
            // getInt returns 0 when the "HMS_ERRORCODE" key is absent, so a bundle without that
            // key behaves like no bundle at all.
            errorCode=bundle.getInt("HMS_ERRORCODE");           
        }
        
        Log.i(TAG, "errorCode:"+errorCode);
        
    }

    private void initNetSettingLayout()
    {
        Log.i(TAG, "initNetSettingLayout begin.");
        int titlestringId=0;
        try
        {
            // An IllegalStateException here is only printed; the view lookups below then decide
            // whether to go on.
            setContentView(R.layout.activity_network_set);
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        ImageView iconWifi = (ImageView)findViewById(R.id.image_wifi);
        TextView messageView = (TextView)findViewById(R.id.tv_message);
        // If either view is missing, the screen is left as it is and neither button gets a
        // listener.
        if(null == iconWifi || null == messageView)
        {
            return;
        }
        
        // Code 2005 skips the lookup entirely, so the message view keeps whatever text the layout
        // gives it.
        if(2005!=errorCode)
        {
        
            switch(errorCode)
            {
                case 0:
                    titlestringId=R.string.HMS_ErrorCode_0;
                    break;
                case 1:
                    titlestringId=R.string.HMS_ErrorCode_1;
                    break;
                case 2:
                    titlestringId=R.string.HMS_ErrorCode_2;
                    break;
                case 3:
                    titlestringId=R.string.HMS_ErrorCode_3;
                    break;
                case 6:
                    titlestringId=R.string.HMS_ErrorCode_6;
                    break;
                case 8:
                    titlestringId=R.string.HMS_ErrorCode_8;
                    break;
                case 9:
                    titlestringId=R.string.HMS_ErrorCode_9;
                    break;
                case 10:
                    titlestringId=R.string.HMS_ErrorCode_10;
                    break;
                case 13:
                    titlestringId=R.string.HMS_ErrorCode_13;
                    break;
                case 14:
                    titlestringId=R.string.HMS_ErrorCode_14;
                    break;
                case 21:
                    titlestringId=R.string.HMS_ErrorCode_21;
                    break;
                // Codes 1002 and 1005 share one message.
                case 1002:
                case 1005:
                    titlestringId=R.string.HMS_ErrorCode_1002;
                    break;
                case 907135700:
                    titlestringId=R.string.HMS_ErrorCode_907135700;
                    break;
                case 907135701:
                    titlestringId=R.string.HMS_ErrorCode_907135701;
                    break;
                case 907135702:
                    titlestringId=R.string.HMS_ErrorCode_907135702;
                    break;
                case 907135703:
                    titlestringId=R.string.HMS_ErrorCode_907135703;
                    break;
                case 907135000:
                    titlestringId=R.string.HMS_ErrorCode_907135000;
                    break;
                case 907135001:
                    titlestringId=R.string.HMS_ErrorCode_907135001;
                    break;
                case 907135002:
                    titlestringId=R.string.HMS_ErrorCode_907135002;
                    break;
                case 907135003:
                    titlestringId=R.string.HMS_ErrorCode_907135003;
                    break;
                case 907135004:
                    titlestringId=R.string.HMS_ErrorCode_907135004;
                    break;
                case 907135005:
                    titlestringId=R.string.HMS_ErrorCode_907135005;
                    break;
                case 907135006:
                    titlestringId=R.string.HMS_ErrorCode_907135006;
                    break;
                case 6002:
                    titlestringId=R.string.HMS_ErrorCode_6002;
                    break;
                case 6003:
                    titlestringId=R.string.HMS_ErrorCode_6003;
                    break;
                case 6004:
                    titlestringId=R.string.HMS_ErrorCode_6004;
                    break;
                case 6005:
                    titlestringId=R.string.HMS_ErrorCode_6005;
                    break;
                case 6006:
                    titlestringId=R.string.HMS_ErrorCode_6006;
                    break;
                default:
                    break;
            }
            
            // Only codes missing from the table reach DeviceInfo; code 3, for example, already
            // resolved to HMS_ErrorCode_3 above.
            if(titlestringId==0)
            {        
                titlestringId= DeviceInfo.getErrorStringId(errorCode);            
            }
            
            // If neither source knows the code, no text is set. Example: code 6 shows "6:"
            // followed by the HMS_ErrorCode_6 text.
            if (titlestringId != 0)
            {
                messageView.setText(errorCode + ":" +  getResources().getString(titlestringId));
            }
        }
        
        Button btnSetting = (Button)findViewById(R.id.btn_setting);
        btnSetting.setTextColor(getResources().getColor(R.color.color_license));
        btnSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent openSettings = new Intent(Settings.ACTION_SETTINGS);
                // The layout resource id is reused as the request code for this activity result.
                startActivityForResult(openSettings, R.layout.activity_network_set);
            }
        });
        
        Button btnRetry = (Button)findViewById(R.id.btn_retry);
        btnRetry.setTextColor(getResources().getColor(R.color.color_license));
        btnRetry.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // -1 equals Activity.RESULT_OK, so the caller receives a success result.
                setResult(-1);
                finish();

            }
        });
        
    }

}
