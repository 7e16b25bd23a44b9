/*
 * Builds a feedback email whose body is a tip text followed by the OS name, device model, system
 * release and app version. It then asks the package manager for activities that accept ACTION_SEND
 * with a generic binary type and picks one whose lower-cased package or class name contains the
 * filter text. A match gets recipient, subject and body, is restricted to that package and is
 * started from the helper activity. No match sends message 101 to the activity's handler and
 * launches nothing.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Message;

import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.cloud.R;

import java.util.List;

class EmailFeedbackTask implements Runnable 
{
	final HelperActivity activity;

	/**
	 * Compared against lower-cased package and class names, so a filter containing upper-case
	 * letters will not match.
	 */
	final String filter;

	EmailFeedbackTask(final HelperActivity activity, final String filter)
	{
		this.activity = activity;
		this.filter = filter;
	}

    @Override
	public void run()
	{
    	String to = "feedback@support.example";
        String[] tos = { to };
        String subject = activity.getString(R.string.email_feedback_subject);
        String clienttip = activity.getString(R.string.email_feedbacktip);
        String os = activity.getString(R.string.email_iostext)+"Android";
        Build bd = new Build();
        String model = activity.getString(R.string.email_modeltext)+bd.MODEL;
        String systemversion = activity.getString(R.string.email_osText)+Build.VERSION.RELEASE;
        String clientVersion = activity.getString(R.string.email_appversion)+ VersionUtils.getAppVersionName(activity.context);
        // The blank lines separate the tip text from the device details that follow it.
        String content = clienttip + "\n\n\n\n\n" + os +"\n"+ model+"\n"+ systemversion+"\n"+clientVersion;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");

        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(emailIntent, 0);
        // An empty result list ends the task without starting anything and without notifying the
        // handler.
        if (!list.isEmpty())
        {
        	ResolveInfo best = null;
            // The first candidate in the order returned by the package manager wins; later ones
            // are not checked.
            for(final ResolveInfo info : list)
            {
	            if ( info.activityInfo.packageName.toLowerCase().contains(filter) ||
	            		info.activityInfo.name.toLowerCase().contains(filter) )
	            {
	            	best = info;
	            	break;
	            }
            }

            if (best != null)
            {
            	emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
	            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
	            emailIntent.setPackage(best.activityInfo.packageName);
            }
            else
            {
            	Message msg = new Message();
                msg.what = 101;
                activity.handler.sendMessage(msg);
                return;
            }
            // Reached only after a match, so the intent carries the extras and targets that single
            // package instead of letting the system choose.
            activity.startActivity(emailIntent);
        }
    }

}
