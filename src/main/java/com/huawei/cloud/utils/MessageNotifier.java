/*
 * Shows short toasts and a connection-failure dialog for one Context, and maps connection error
 * codes to string resources. postToast does not show the toast itself: it queues a what=1 message,
 * and handleMessage shows the toast when it runs. A what=2 message opens the error dialog the same
 * way. Both paths use the Context given to the constructor, and each does nothing when it is null.
 */
package com.huawei.cloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.cloud.R;

public class MessageNotifier {

    /**
     * Kept for the object's lifetime; every toast and dialog is built on it.
     */
    private Context context = null;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * notifier, so that thread must have a Looper, such as the main thread. All queued messages
     * run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 is a toast whose text is in obj.
                case 1:
                    if (null == context) {
                        return;
                    }
                    // arg1 of -1 shows an empty toast instead of the message
                    if (-1 != msg.arg1) {
                        // obj must be non-null, since toString is called on it.
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                    break;
                // what 2 shows the error dialog with obj's text on the handler's thread.
                case 2:
                    showErrorDialog(msg.obj.toString());
                    break;
            }
        }
    };

    public MessageNotifier(Context context) {
        this.context = context;
    }

    public void postToast(String tips) {
        Message msg = new Message();
        // arg1 is set to 1, never -1, so toasts from here always carry tips.
        msg.arg1 = 1;
        msg.what = 1;
        msg.obj = tips;
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds and shows the dialog at once on the calling thread; handleMessage calls it on the
     * handler's thread for what 2.
     */
    public void showErrorDialog(String errorMsg) {
        if (context == null)
            return;

        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(context);
        builder.setIcon(R.drawable.icon_dialog_disconnect);
        builder.setTitle(context.getString(R.string.Connect_fail));
        builder.setMessage(errorMsg);
        builder.setPositiveButton(context.getString(R.string.hdp_commons_ok), null);
        CustomAlertDialog dialog = builder.create();
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns the string resource for a connection error code. Most codes from 6001 to 7000 have
     * their own string, while several negative codes share the string of a 60xx code.
     */
    public static int getErrorMessageResId(int errCode) {
        switch (errCode) {
            case 6001:
                return R.string.Connect_ErrorCode_6001;
            case 6002:
                return R.string.Connect_ErrorCode_6002;
            case 6005:
                return R.string.Connect_ErrorCode_6005;
            case 6008:
                return R.string.Connect_ErrorCode_6008;
            case 6009:
                return R.string.Connect_ErrorCode_6009;
            case 6010:
                return R.string.Connect_ErrorCode_6010;
            case 6016:
                return R.string.Connect_ErrorCode_6016;
            case 6017:
                return R.string.Connect_ErrorCode_6017;
            case 6018:
                return R.string.Connect_ErrorCode_6018;
            case 6019:
                return R.string.Connect_ErrorCode_6019;
            // For example, -5 returns Connect_ErrorCode_6020, the same as 6020.
            case -5:
            case 6020:
                return R.string.Connect_ErrorCode_6020;
            case -3:
            case 6023:
                return R.string.Connect_ErrorCode_6023;
            case -4:
            case 6024:
                return R.string.Connect_ErrorCode_6024;
            case -6:
            case 6025:
                return R.string.Connect_ErrorCode_6025;
            case 6030:
                return R.string.Connect_ErrorCode_6030;
            // -2, -1 and 6031 all give Connect_ErrorCode_6031.
            case -2:
            case -1:
            case 6031:
                return R.string.Connect_ErrorCode_6031;
            case 6032:
                return R.string.Connect_ErrorCode_6032;
            case 6033:
                return R.string.Connect_ErrorCode_6033;
            case -7:
            case 6039:
                return R.string.Connect_ErrorCode_6039;
            case 6040:
                return R.string.Connect_ErrorCode_6040;
            case 6041:
                return R.string.Connect_ErrorCode_6041;
            case 6042:
                return R.string.Connect_ErrorCode_6042;
            case 6043:
                return R.string.Connect_ErrorCode_6043;
            case -9:
            case 6044:
                return R.string.Connect_ErrorCode_6044;
            case 6045:
                return R.string.Connect_ErrorCode_6045;
            // -13, -12 and -10 all fold into the 6046 string.
            case -13:
            case -12:
            case -10:
            case 6046:
                return R.string.Connect_ErrorCode_6046;
            case 6047:
                return R.string.Connect_ErrorCode_6047;
            case 6048:
                return R.string.Connect_ErrorCode_6048;
            case 6049:
                return R.string.Connect_ErrorCode_6049;
            case 6050:
                return R.string.Connect_ErrorCode_6050;
            case 6051:
                return R.string.Connect_ErrorCode_6051;
            case 6052:
                return R.string.Connect_ErrorCode_6052;
            case 6053:
                return R.string.Connect_ErrorCode_6053;
            case 6054:
                return R.string.Connect_ErrorCode_6054;
            case 6055:
                return R.string.Connect_ErrorCode_6055;
            case 6056:
                return R.string.Connect_ErrorCode_6056;
            case 6057:
                return R.string.Connect_ErrorCode_6057;
            case 6058:
                return R.string.Connect_ErrorCode_6058;
            case 6059:
                return R.string.Connect_ErrorCode_6059;
            case 6060:
                return R.string.Connect_ErrorCode_6060;
            case 6061:
                return R.string.Connect_ErrorCode_6061;
            case 7000:
                return R.string.Connect_ErrorCode_7000;

            // Returns 0 for any unlisted code, including gaps such as 6003. Since 0 is never a
            // valid resource id, callers must check for it before looking the string up.
            default:
                return 0;
        }
    }
}
