/*
 * Session screen that adds account sign-in, server-gesture syncing and a settings shortcut on top
 * of VmActivity. When the base class asks for a new access token, reqReGetAccessToken signs in
 * through one cached helper with this activity as its listener. On success, onSignInSuccess
 * reports the VM as running to the server, using the fields of mHwCloudParam. Results for request
 * codes 8001–8003 and 8100 go to a newly built helper, and all other codes go to VmActivity.
 */
package com.huawei.cloud.session;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.CheckBox;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.session.VmActivity;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.WIInterface;
import com.huawei.cloud.R;
import com.huawei.cloud.settings.UserIntSettings;
import com.huawei.cloud.utils.HuaweiAccountPayManager;

import java.util.Locale;

import org.json.JSONException;

public class SessionActivity extends VmActivity implements HuaweiAccountPayManager.PayCallbackListener
{
    /**
     * Looked up once in onCreate and null if the layout has no such view; updateServerGesture
     * checks for that.
     */
    private CheckBox serverGestureCheckBox = null;
    /**
     * Created on the first token request and reused for every later one.
     */
    private HuaweiAccountPayManager hmsSignHelper = null;

    @Override
    public void onSignInSuccess()
    {
        Log.i("SessionActivity", "HmsSignFinished begin...");
        // The VM parameters come from the base class, and without them there is nothing to report,
        // so the callback returns quietly.
        if(null == mHwCloudParam)
        {
            return;
        }
        try
        {
            // Reports the status as true, with the stored start time, VM name, transaction id and
            // sign key; a JSONException from this call is only logged.
            WIInterface.postVmStatusToWi(mHwCloudParam.srvUrl, true, mHwCloudParam.startTime,
                    mHwCloudParam.vmName, mHwCloudParam.transactionId, mHwCloudParam.signKey, null);
        }
        catch(JSONException e)
        {
            Log.e("SessionActivity", e.getMessage());
        }
        return;
    }

    @Override
    public void onPayResult(String rLevel)
    {

    }

    /**
     * Every lookup sets Locale.CHINA on the current configuration. Strings therefore
     * always come from the Chinese resources, whatever the device language, and other
     * configuration fields are kept as the device has them.
     */
    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        configuration.setLocale(Locale.CHINA);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * These four codes go to a new helper instance rather than the cached hmsSignHelper; any other
     * code goes to VmActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 8001:
            case 8002:
            case 8003:
            case 8100:
                new HuaweiAccountPayManager(this, true).onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        serverGestureCheckBox = (CheckBox) findViewById(R.id.server_gesture_checkbox);
    }

    @Override
    protected void reqReGetAccessToken()
    {
        // Posted to the UI thread. The listener is set again before every signIn, so the success
        // callback always reaches this activity.
        this.runOnUiThread(() ->
        {
            if (null == hmsSignHelper)
            {
                hmsSignHelper = new HuaweiAccountPayManager(SessionActivity.this, true);
            }
            hmsSignHelper.setListener(this);
            hmsSignHelper.signIn();
        });
    }

    @Override
    protected void reqSettings()
    {
        Log.i("SessionActivity", "Start vm setting activity.");
        // Flags the restart before leaving for settings. The result comes back under request code
        // 2, which onActivityResult passes to VmActivity.
        isRestarted = true;
        Intent intent = new Intent(SessionActivity.this, UserIntSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean isSupportClipBoard()
    {
        return true;
    }

    /**
     * The checkbox is ticked only for val 1, so 0 or any other value unticks it. The value is
     * stored under the server-gesture setting even when the checkbox is missing.
     */
    @Override
    protected void updateServerGesture(HDPSettings.Sym sym, int val)
    {
        if (null != serverGestureCheckBox)
        {
            serverGestureCheckBox.setChecked(1 == val);
        }
        HDPSettings.set(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, val);
    }
}
