/*
 * Backs the help screen: it loads a preference hierarchy, shows DeviceInfo.getMacAddress() as the
 * MAC entry's summary, and attaches click listeners to the GestureHelp, EmailLog and Feedback
 * entries. Slow work runs on background threads started by the static helpers. A static
 * MessageHandler registered with MessageBus receives numbered codes on the UI thread and shows
 * toasts or starts the next step. Emailing logs is a chain: PermissionCallback shows the progress
 * dialog and starts log collection, and code 2000 hides that dialog and starts the email send
 * task.
 */
package com.huawei.ahdp.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.Toast;

import com.huawei.ahdp.permission.DeviceInfo;
import com.huawei.ahdp.permission.PermissionListener;
import com.huawei.ahdp.utils.GestureHelp;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.MessageBus;
import com.huawei.ahdp.utils.WaitDialog;
import com.huawei.ahdp.utils.WaitDialog.WaitDialogCallback;
import com.huawei.cloud.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HelperActivity extends BasePreferenceActivity implements
                            Preference.OnPreferenceChangeListener, WaitDialogCallback
{
    Context context;
    private PreferenceScreen gestureHelpPref = null;
    private PreferenceScreen emailLogPref = null;
    private PreferenceScreen feedbackPref = null;
    private PreferenceScreen macPref = null;
    MessageHandler messageHandler;
    private WaitDialog progressDialog = null;

    protected static String[] storagePermissions =  {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    File logFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.helper_ssl);
        // On API 18 and later, this replaces the process-wide VM policy with the one built from a
        // new builder, so whatever policy was active before is dropped.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        context = this;
        // MessageBus gets this activity's handler here, and any code delivered to it is processed
        // in MessageHandler.handleMessage on the UI thread.
        messageHandler = new MessageHandler(this);
        MessageBus.setHandler(messageHandler);
        macPref = (PreferenceScreen)findPreference("MAC");
        macPref.setSummary(DeviceInfo.getMacAddress());
        gestureHelpPref = (PreferenceScreen)findPreference("GestureHelp");
        gestureHelpPref
                .setOnPreferenceClickListener(new GestureHelpClickListener(this));
        emailLogPref = (PreferenceScreen)findPreference("EmailLog");
        emailLogPref.setOnPreferenceClickListener(new EmailLogClickListener(this));
        feedbackPref = (PreferenceScreen)findPreference("Feedback");
        feedbackPref
                .setOnPreferenceClickListener(new FeedbackClickListener(this));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Returning false rejects the change, so the framework does not store a new value for any
        // preference that routes its changes here.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // initTitleBar from the base class runs before titleText is used, and returning true lets
        // the menu show.
        super.initTitleBar();
        titleText.setText(R.string.help);
        return true;
    }

    public final void showProgress()
    {
        // The dialog is created lazily and reused by repeated show calls until hideProgress
        // discards it.
        if (progressDialog == null)
        {
            progressDialog = new WaitDialog(this, this, false, this);
        }

        progressDialog.show();
    }

    public final void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            // Clearing the reference makes a second hideProgress do nothing and makes the next
            // showProgress build a new dialog.
            progressDialog = null;
            Log.i("HelperActivity", "m_progressDialog.hide()");
        }
    }

    static void startGestureHelp(HelperActivity activity)
    {
        activity.startActivity(new Intent(activity, GestureHelp.class));
    }

    /**
     * FeedbackTask runs on a new thread, and the method returns false at once without waiting for
     * it.
     */
    static boolean startFeedback(HelperActivity activity, String type)
    {
        new Thread(new FeedbackTask(activity, type)).start();
        return false;
    }

    static void collectLogs(HelperActivity activity)
    {
        new Thread(new CollectLogTask(activity)).start();
    }

    /**
     * The send task runs on its own thread, and the method returns true at once whatever the
     * task's outcome.
     */
    static boolean sendLog(HelperActivity activity, String type)
    {
        new Thread(new SendLogTask(activity, type)).start();
        return true;
    }

    /**
     * Handles the result of a permission request. A grant starts log collection with progress
     * shown, and a denial only shows a warning toast and starts no work.
     */
    final class PermissionCallback extends PermissionListener
    {
        private HelperActivity activity = HelperActivity.this;

        @Override
        public final void onGranted()
        {
            // The dialog is shown before the collection thread starts, and MessageHandler's 2000
            // case is what dismisses it.
            activity.showProgress();
            new Thread(new CollectLogTask(activity)).start();
        }

        @Override
        public final void onDenied(Context context, ArrayList<String> permissions)
        {
            Toast.makeText(activity, activity.getString(R.string.logfile_permission_lack_warning),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The class is static so it holds no hidden reference to the activity. The WeakReference lets
     * the activity be collected while messages are still queued, and handleMessage drops any
     * message that arrives after that.
     */
    static final class MessageHandler extends Handler
    {
        private WeakReference<HelperActivity> activityRef;

        MessageHandler(HelperActivity activity)
        {
            activityRef = new WeakReference<HelperActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            HelperActivity activity = (HelperActivity)activityRef.get();
            if (null == msg || null == activity) {
                return;
            }

            // Codes other than 2000 to 2003 fall through the switch and are ignored.
            switch (msg.what)
            {
                // log collected, send it by e-mail
                case 2000:
                    activity.hideProgress();
                    (new Thread(new SendLogTask(activity, "email"))).start();
                    break;
                case 2001:
                    Toast.makeText(activity,
                                    R.string.email_setting_toast,
                                    Toast.LENGTH_LONG).show();
                    break;
                case 2002:
                    Toast.makeText(activity,
                            R.string.wcc_upgrade_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2003:
                    Toast.makeText(activity,
                            R.string.wcc_upgrade_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
