/*
 * Sends the zipped client log by email. It first points the helper activity's logFile at log.zip
 * in a CloudPC folder on external storage and stops with an error log if that file does not exist.
 * It then searches ACTION_SEND handlers for one whose lower-cased package or class name contains
 * the filter. A match receives recipient, subject, device details and the file as EXTRA_STREAM and
 * is launched. No match sends message 101 to the activity's handler. An empty handler list ends
 * the task with no launch and no message.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.cloud.R;

import java.io.File;
import java.util.List;

/**
 * 日志邮件发送任务
 */
class EmailLogTask implements Runnable 
{
	/**
	 * 帮助页面
	 */
	final HelperActivity activity;

	/**
	 * 邮件发送软件过滤标志
	 */
	final String filter;

	/**
	 * 构造邮件发送任务
	 * 
	 * @param activity 帮助页面
	 * @param filter 邮件发送软件过滤标志
	 */
	EmailLogTask(final HelperActivity activity, final String filter)
	{
		this.activity = activity;
		this.filter = filter;
	}

    @Override
	public void run()
	{
    	String to = "feedback@support.example";
        String subject = activity.getString(R.string.email_log_subject);
        String[] tos = { to };
        String clienttip = activity.getString(R.string.email_clienttip);
        String os = activity.getString(R.string.email_iostext)+"Android";
        Build bd = new Build();
        String model = activity.getString(R.string.email_modeltext)+bd.MODEL;
        String systemversion = activity.getString(R.string.email_osText)+Build.VERSION.RELEASE;
        String clientVersion = activity.getString(R.string.email_appversion)+ VersionUtils.getAppVersionName(activity.context);
        String content = clienttip + "\n\n\n\n\n" + os +"\n"+ model+"\n"+ systemversion+"\n"+clientVersion;
        
        // The field is assigned before the existence check, so it holds this path even when the
        // task returns early.
        activity.logFile = new File(Environment.getExternalStorageDirectory()+"/CloudPC/log.zip");
        if (!activity.logFile.exists())
        {
        	Log.e("HelperActivity", "Email Log don't exist");
            return;
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");

        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(emailIntent, 0);
        // With no ACTION_SEND handler at all, the task ends here with no launch and no handler
        // message.
        if (!list.isEmpty())
        {
        	ResolveInfo best = null;
            // The first candidate whose lower-cased package or class name contains the filter is
            // used; the rest are skipped.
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
	            // Uri.fromFile yields a file: URI for the zip, which the chosen app receives as
	            // the attachment stream.
	            Uri uri = Uri.fromFile(activity.logFile);
	            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
	            emailIntent.setPackage(best.activityInfo.packageName);
            }
            else
            {
            	Message msg = new Message();
                msg.what = 101;
                activity.handler.sendMessage(msg);
                return;
            }
            activity.startActivity(emailIntent);
        }
    }

}
