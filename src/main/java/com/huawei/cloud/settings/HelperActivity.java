/*
 * Help screen built from a preference XML. It shows a device identifier, opens gesture help, and
 * starts log-mail and feedback tasks on background threads. The log path first asks for both
 * storage permissions. When they are granted, it shows a progress dialog and starts LogZipTask.
 * The WeakActivityHandler registered with ZipUtils then reacts to message 100 by dismissing the
 * dialog and starting EmailLogTask, and to message 101 with an error toast.
 */
package com.huawei.cloud.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.Toast;

import com.huawei.ahdp.permission.PermissionHandler;
import com.huawei.ahdp.permission.PermissionRequester;
import com.huawei.ahdp.settings.BasePreferenceActivity;
import com.huawei.ahdp.settings.GestureHelp;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.ZipUtils;
import com.huawei.cloud.CpcApplication;
import com.huawei.cloud.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class HelperActivity extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener,
        CustomProgressDialog.CustomProgressListener
{
    File logFile;
    CpcApplication cpcApplication;
    /**
     * The activity itself, kept so the anonymous preference listener can hand it to
     * PermissionRequester.
     */
    Context context;
    /**
     * Created in onCreate and given to ZipUtils; it refers to the activity only weakly.
     */
    WeakActivityHandler handler;
    /**
     * Null whenever no dialog is up: showProgressDialog creates it lazily and
     * dismissProgressDialog clears it, so a later show builds a new dialog.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * Forces Chinese-locale resources the same way SessionActivity does, keeping the other
     * configuration fields.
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
     * A second call finds null and does nothing, so message 100 can arrive without a shown dialog.
     */
    public void dismissProgressDialog()
    {
        if (null != progressDialog)
        {
            progressDialog.dismiss();
            progressDialog = null;
            Log.i("HelperActivity", "m_progressDialog.hide()");
        }
    }

    /**
     * Cancelling does nothing here; nothing stops LogZipTask, and message 100 still dismisses the
     * dialog.
     */
    @Override
    public void onCustomProgressCancel()
    {
    }

    /**
     * Reuses a dialog that is already showing, so repeated grants do not stack dialogs.
     */
    public void showProgressDialog()
    {
        if (null == progressDialog)
        {
            progressDialog = new CustomProgressDialog(this, false, this);
        }
        progressDialog.show();
    }
    
    private class EmailPermissionHandler extends PermissionHandler
    { 
        @Override
        public void onGranted ()
        {
            // The dialog is shown before the zip thread starts, so it is already up when message
            // 100 comes to dismiss it.
            showProgressDialog();
            new Thread(new LogZipTask(HelperActivity.this)).start();
        }
        
        @Override
        public void onDenied (Context context, ArrayList<String> deniedPermissions)
        {
            // On denial only a short toast is shown and no task starts.
            Toast.makeText(HelperActivity.this, 
                getString(R.string.str_permdenied_storage), 
                Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cpcApplication = (CpcApplication) this.getApplication();
        // The preferences must be loaded before findPreference. Each key used below (Identifier,
        // GestureHelp, EmailLog, Feedback) must exist in this XML, or the lookup returns null and
        // the next call on it throws.
        addPreferencesFromResource(R.xml.user_int_help_settings);

        final int sdk_version = Build.VERSION.SDK_INT;
        
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        vmPolicyBuilder.detectFileUriExposure();
        
        context = HelperActivity.this;
        handler = new WeakActivityHandler(this);
        ZipUtils.setHandler(handler);
        
        PreferenceScreen identifierPreference = (PreferenceScreen) findPreference("Identifier");
        identifierPreference.setSummary(android.support.design.animation.DeviceIdUtils.getDeviceId(this));
        // On API 29 (Q) and later the title becomes UUID; the summary is the DeviceIdUtils value
        // on every version.
        if(sdk_version >= Build.VERSION_CODES.Q)
        {
            identifierPreference.setTitle("UUID");
        }

        PreferenceScreen gesture_helpPreference = (PreferenceScreen) findPreference("GestureHelp");
        gesture_helpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(HelperActivity.this, GestureHelp.class));
                return true;
            }
        });

        PreferenceScreen emailLogPreference = (PreferenceScreen) findPreference("EmailLog");
        emailLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Read and write storage are requested together, and the result goes to a new
                // EmailPermissionHandler.
                PermissionRequester.requestPermissions(context, new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, null, null, new EmailPermissionHandler());
                return true;
            }
        });

        PreferenceScreen feedbackPreference = (PreferenceScreen) findPreference("Feedback");
        feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Feedback starts EmailFeedbackTask at once on a new thread, with no permission
                // request and no progress dialog.
                Thread thread = new Thread(new EmailFeedbackTask(HelperActivity.this, "email"));
                thread.start();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean bResult = CreateHDPOptionsMenu(menu);
        user_menu_text.setText(R.string.str_main_header_help);
        return bResult;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returning false tells the preference framework not to store the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        return false;
    }

    /**
     * Static, so it holds no hidden reference to the activity; the weak reference lets the
     * activity be collected while ZipUtils still holds the handler.
     */
    static class WeakActivityHandler extends Handler
    {
        WeakReference<HelperActivity> activityRef;

        WeakActivityHandler(HelperActivity ref)
        {
            activityRef = new WeakReference<HelperActivity>(ref);
        }

        @Override
        public void handleMessage(Message msg)
        {
            HelperActivity activity = activityRef.get();
            // A null message, or one that arrives after the activity has been collected, is
            // dropped.
            if (null == msg || null == activity)
            {
                return;
            }
            switch (msg.what)
            {
                case 100:
                    activity.dismissProgressDialog();
                    // The mail task starts only after the dialog is dismissed, on its own thread,
                    // with the activity taken from the weak reference.
                    new Thread(new EmailLogTask(activity, "email")).start();
                    break;
                case 101:
                    // 101 only shows a long error toast.
                    Toast.makeText(activity, R.string.str_feedback_email_error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }
}
