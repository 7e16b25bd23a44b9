/*
 * Shows an error screen for an integer code taken from the launching intent's extras. Unless the
 * code is 2005, onCreate finds a string resource in three stages: a local table, then
 * MessageNotifier.getErrorMessageResId, then a second local table. It stops at the first nonzero
 * id. The message view shows the code, a colon, and that text, or a generic unknown-code string
 * when every stage gives 0. Both buttons are then coloured link blue and given listener objects
 * that hold this activity.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.BaseActivity;
import com.huawei.cloud.R;
import com.huawei.cloud.utils.MessageNotifier;

public class NetworkSetActivity extends BaseActivity
{
    /**
     * Stays 0 when the intent or its extras are missing, so those launches show the message for
     * code 0.
     */
    private int errorCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String tag = "NetworkSetActivity";
        Log.d(tag, "onCreate");

        Intent intent = getIntent();
        if(intent == null)
        {
            // A null intent is only logged, and the screen still opens with errorCode 0.
            Log.e(tag, "intent is null");
        }
        else
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                // getInt returns 0 when the key is missing, so a bundle without the code acts like
                // code 0.
                errorCode = bundle.getInt("HMS_ERRORCODE");
            }
            // Logs the code that will be looked up, including the 0 fallback.
            Log.i(tag, "errorCode:" + errorCode);

        }

        Log.i(tag, "initNetSettingLayout begin.");

        // If inflating throws IllegalStateException, the trace is only printed. The finds below
        // then come back null, and the check after them skips the message and the button setup.
        try
        {
            setContentView(R.layout.error_layout);
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }

        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView messageView = (TextView) findViewById(R.id.error_message_view);
        // The image view is only checked, never changed. Both views must exist before any text is
        // set, and the buttons are wired inside this block as well.
        if(imageView != null && messageView != null)
        {
            // Error code 2005 shows no message text
            if(errorCode != 2005)
            {
                // Lookup order: the local table, then MessageNotifier, then the server code table.
                // A value of 0 means "not found yet" at every stage. The ids are literal integers,
                // so getString throws Resources.NotFoundException if one is not a string resource
                // in this build.
                int resource_id;
                // Example: code 1005 matches here and gets the 1002 string, so the later stages
                // are skipped and the view reads 1005, a colon, then that text.
                switch(errorCode)
                {
                    case 0:
                        resource_id = R.string.HMS_ErrorCode_0;
                        break;
                    case 1:
                        resource_id = R.string.HMS_ErrorCode_1;
                        break;
                    case 2:
                        resource_id = R.string.HMS_ErrorCode_2;
                        break;
                    case 3:
                        resource_id = R.string.HMS_ErrorCode_3;
                        break;
                    case 6:
                        resource_id = R.string.HMS_ErrorCode_6;
                        break;
                    case 21:
                        resource_id = R.string.HMS_ErrorCode_21;
                        break;
                    case 1002:
                    // 1002 and 1005 share one message.
                    case 1005:
                        resource_id = R.string.HMS_ErrorCode_1002;
                        break;
                    // Case order does not matter in a switch, so 13, 14, 8, 9 and 10 listed after
                    // 1002 still match only their own values.
                    case 13:
                        resource_id = R.string.HMS_ErrorCode_13;
                        break;
                    case 14:
                        resource_id = R.string.HMS_ErrorCode_14;
                        break;
                    case 8:
                        resource_id = R.string.HMS_ErrorCode_8;
                        break;
                    case 9:
                        resource_id = R.string.HMS_ErrorCode_9;
                        break;
                    case 10:
                        resource_id = R.string.HMS_ErrorCode_10;
                        break;
                    // 6002 through 6006 each have their own string.
                    case 6002:
                        resource_id = R.string.HMS_ErrorCode_6002;
                        break;
                    case 6003:
                        resource_id = R.string.HMS_ErrorCode_6003;
                        break;
                    case 6004:
                        resource_id = R.string.HMS_ErrorCode_6004;
                        break;
                    case 6005:
                        resource_id = R.string.HMS_ErrorCode_6005;
                        break;
                    case 6006:
                        resource_id = R.string.HMS_ErrorCode_6006;
                        break;
                    // Each code in this run maps to the resource named after that code.
                    case 907135000:
                        resource_id = R.string.HMS_ErrorCode_907135000;
                        break;
                    case 907135001:
                        resource_id = R.string.HMS_ErrorCode_907135001;
                        break;
                    case 907135002:
                        resource_id = R.string.HMS_ErrorCode_907135002;
                        break;
                    case 907135003:
                        resource_id = R.string.HMS_ErrorCode_907135003;
                        break;
                    case 907135004:
                        resource_id = R.string.HMS_ErrorCode_907135004;
                        break;
                    case 907135005:
                        resource_id = R.string.HMS_ErrorCode_907135005;
                        break;
                    case 907135006:
                        resource_id = R.string.HMS_ErrorCode_907135006;
                        break;
                    case 907135700:
                        resource_id = R.string.HMS_ErrorCode_907135700;
                        break;
                    case 907135701:
                        resource_id = R.string.HMS_ErrorCode_907135701;
                        break;
                    case 907135702:
                        resource_id = R.string.HMS_ErrorCode_907135702;
                        break;
                    case 907135703:
                        resource_id = R.string.HMS_ErrorCode_907135703;
                        break;
                    default:
                        // Zero marks the code as not found here and hands it on to the next stage.
                        resource_id = 0;
                        break;
                }

                // Fall back to the shared error-code table, then to the server error codes below
                if(resource_id == 0)
                {
                    // A nonzero id from MessageNotifier takes precedence over the table below, so
                    // a code listed in both shows the mapper's text.
                    resource_id = MessageNotifier.getErrorMessageResId(errorCode);
                }

                // Example: code 10002 gets 0 from the first table. If MessageNotifier also returns
                // 0, this table supplies WI_ErrorCode_10002.
                if(resource_id == 0)
                {
                    switch(errorCode)
                    {
                        case 10002:
                            resource_id = R.string.WI_ErrorCode_10002;
                            break;
                        case 10003:
                            resource_id = R.string.WI_ErrorCode_10003;
                            break;
                        case 10025:
                            resource_id = R.string.WI_ErrorCode_10025;
                            break;
                        case 10026:
                            resource_id = R.string.WI_ErrorCode_10026;
                            break;
                        case 10027:
                            resource_id = R.string.WI_ErrorCode_10027;
                            break;
                        case 10028:
                            resource_id = R.string.WI_ErrorCode_10028;
                            break;
                        case 10031:
                            resource_id = R.string.WI_ErrorCode_10031;
                            break;
                        case 11022:
                            resource_id = R.string.WI_ErrorCode_11022;
                            break;
                        case 11062:
                            resource_id = R.string.WI_ErrorCode_11062;
                            break;
                        case 11064:
                            resource_id = R.string.WI_ErrorCode_11064;
                            break;
                        case 11070:
                            resource_id = R.string.WI_ErrorCode_11070;
                            break;
                        case 11500:
                            resource_id = R.string.WI_ErrorCode_11500;
                            break;
                        case 20001:
                            resource_id = R.string.WI_ErrorCode_20001;
                            break;
                        case 20002:
                            resource_id = R.string.WI_ErrorCode_20002;
                            break;
                        // 21000 is the only entry here whose text is loginwi_certificate_warning2
                        // and not a WI_ErrorCode_ string.
                        case 21000:
                            resource_id = R.string.loginwi_certificate_warning2;
                            break;
                        case 60021:
                            resource_id = R.string.WI_ErrorCode_60021;
                            break;
                        case 60022:
                            resource_id = R.string.WI_ErrorCode_60022;
                            break;
                        case 60030:
                            resource_id = R.string.WI_ErrorCode_60030;
                            break;
                        // The 4002xx, 4101xx and 4102xx codes each map to the one string named
                        // after them.
                        case 400201:
                            resource_id = R.string.WI_ErrorCode_400201;
                            break;
                        case 400205:
                            resource_id = R.string.WI_ErrorCode_400205;
                            break;
                        case 400207:
                            resource_id = R.string.WI_ErrorCode_400207;
                            break;
                        case 400212:
                            resource_id = R.string.WI_ErrorCode_400212;
                            break;
                        case 400213:
                            resource_id = R.string.WI_ErrorCode_400213;
                            break;
                        case 400215:
                            resource_id = R.string.WI_ErrorCode_400215;
                            break;
                        case 400703:
                            resource_id = R.string.WI_ErrorCode_400703;
                            break;
                        case 400800:
                            resource_id = R.string.WI_ErrorCode_400800;
                            break;
                        case 410101:
                            resource_id = R.string.WI_ErrorCode_410101;
                            break;
                        case 410102:
                            resource_id = R.string.WI_ErrorCode_410102;
                            break;
                        case 410103:
                            resource_id = R.string.WI_ErrorCode_410103;
                            break;
                        case 410111:
                            resource_id = R.string.WI_ErrorCode_410111;
                            break;
                        case 410112:
                            resource_id = R.string.WI_ErrorCode_410112;
                            break;
                        case 410113:
                            resource_id = R.string.WI_ErrorCode_410113;
                            break;
                        case 410114:
                            resource_id = R.string.WI_ErrorCode_410114;
                            break;
                        case 410115:
                            resource_id = R.string.WI_ErrorCode_410115;
                            break;
                        case 410116:
                            resource_id = R.string.WI_ErrorCode_410116;
                            break;
                        case 410201:
                            resource_id = R.string.WI_ErrorCode_410201;
                            break;
                        case 410202:
                            resource_id = R.string.WI_ErrorCode_410202;
                            break;
                        case 410203:
                            resource_id = R.string.WI_ErrorCode_410203;
                            break;
                        case 410204:
                            resource_id = R.string.WI_ErrorCode_410204;
                            break;
                        case 410206:
                            resource_id = R.string.WI_ErrorCode_410206;
                            break;
                        case 410207:
                            resource_id = R.string.WI_ErrorCode_410207;
                            break;
                        case 410208:
                            resource_id = R.string.WI_ErrorCode_410208;
                            break;
                        case 410209:
                            resource_id = R.string.WI_ErrorCode_410209;
                            break;
                        case 410212:
                            resource_id = R.string.WI_ErrorCode_410212;
                            break;
                        case 410213:
                            resource_id = R.string.WI_ErrorCode_410213;
                            break;
                        case 410214:
                            resource_id = R.string.WI_ErrorCode_410214;
                            break;
                        case 410215:
                            resource_id = R.string.WI_ErrorCode_410215;
                            break;
                        case 410216:
                            resource_id = R.string.WI_ErrorCode_410216;
                            break;
                        case 410223:
                            resource_id = R.string.WI_ErrorCode_410223;
                            break;
                        case 410224:
                            resource_id = R.string.WI_ErrorCode_410224;
                            break;
                        case 410225:
                            resource_id = R.string.WI_ErrorCode_410225;
                            break;
                        case 410226:
                            resource_id = R.string.WI_ErrorCode_410226;
                            break;
                        case 410227:
                            resource_id = R.string.WI_ErrorCode_410227;
                            break;
                        case 410239:
                            resource_id = R.string.WI_ErrorCode_410239;
                            break;
                        case 410242:
                            resource_id = R.string.WI_ErrorCode_410242;
                            break;
                        case 410408:
                            resource_id = R.string.WI_ErrorCode_410408;
                            break;
                        case 410409:
                            resource_id = R.string.WI_ErrorCode_410409;
                            break;
                        case 410888:
                            resource_id = R.string.WI_ErrorCode_410888;
                            break;
                        // An unlisted code leaves resource_id at 0, which leads to the
                        // unknown-code text below.
                        default:
                            break;
                    }
                }

                // Example: code 12345 matches neither table, and if MessageNotifier gives 0, the
                // view shows 12345, a colon, and the str_com_UnknowErrorCode text.
                if(resource_id != 0)
                {
                    // The code always comes before the text, so codes that share a message, such
                    // as 1002 and 1005, still read differently.
                    messageView.setText(errorCode + ":" + getResources().getString(resource_id));
                }
                else
                {
                    messageView.setText(errorCode + ":" + getResources().getString(R.string.str_com_UnknowErrorCode));
                }
            }
            // The buttons are wired for every code, 2005 included, as long as both views were
            // found.
            Button btnLaunch = (Button) findViewById(R.id.btn_net_set_close_launch);
            btnLaunch.setTextColor(getResources().getColor(R.color.link_blue_color));
            // The listener holds this activity; what a click does is decided inside
            // SettingsLaunchListener.
            btnLaunch.setOnClickListener(new SettingsLaunchListener(this));

            Button btnClose = (Button) findViewById(R.id.btn_net_set_close);
            btnClose.setTextColor(getResources().getColor(R.color.link_blue_color));
            // The close button follows the same pattern, with NetworkSetCloseListener deciding the
            // click.
            btnClose.setOnClickListener(new NetworkSetCloseListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean bResult = CreateHDPOptionsMenu(menu);
        // The menu comes from the base builder, and the header shows the error-screen title.
        user_menu_text.setText(R.string.str_main_header_error);
        return bResult;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("NetworkSetActivity", "onDestroy");
    }

}
