package com.huawei.cloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.ahdp.dialog.CustomAlertDialog;

public class MessageNotifier {

    private Context context = null;

    /**
     * Created with no looper, so it binds to the looper of the constructing thread; construct on a
     * looper thread, usually the main one, or this throws. Toasts and dialogs then run on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null == context) {
                        return;
                    }
                    // arg1 of -1 shows an empty toast instead of the message
                    if (-1 != msg.arg1) {
                        // msg.obj must be non-null; a null tip makes toString throw here.
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                    break;
                case 2:
                    // Unlike the toast case, this does not check context first; showErrorDialog
                    // does.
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
        // arg1 is never -1 here, so the real text is always shown.
        msg.arg1 = 1;
        msg.what = 1;
        msg.obj = tips;
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the caller's thread; case 2 of the handler runs it on the handler's thread instead.
     */
    public void showErrorDialog(String errorMsg) {
        if (context == null)
            return;

        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(context);
        builder.setIcon(2131230952);
        builder.setTitle(context.getString(2131689515));
        builder.setMessage(errorMsg);
        builder.setPositiveButton(context.getString(2131689774), null);
        CustomAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Maps server codes and some negative codes to a message resource, and several codes share
     * one, e.g. -5 and 6020. Unlisted codes such as 6003 return 0, which is not a valid resource
     * id, so callers must check for it.
     */
    public static int getErrorMessageResId(int errCode) {
        switch (errCode) {
            case 6001:
                return 2131689473;
            case 6002:
                return 2131689474;
            case 6005:
                return 2131689475;
            case 6008:
                return 2131689476;
            case 6009:
                return 2131689477;
            case 6010:
                return 2131689478;
            case 6016:
                return 2131689479;
            case 6017:
                return 2131689480;
            case 6018:
                return 2131689481;
            case 6019:
                return 2131689482;
            case -5:
            case 6020:
                return 2131689483;
            case -3:
            case 6023:
                return 2131689484;
            case -4:
            case 6024:
                return 2131689485;
            case -6:
            case 6025:
                return 2131689486;
            case 6030:
                return 2131689487;
            case -2:
            case -1:
            case 6031:
                return 2131689488;
            case 6032:
                return 2131689489;
            case 6033:
                return 2131689490;
            case -7:
            case 6039:
                return 2131689491;
            case 6040:
                return 2131689492;
            case 6041:
                return 2131689493;
            case 6042:
                return 2131689494;
            case 6043:
                return 2131689495;
            case -9:
            case 6044:
                return 2131689496;
            case 6045:
                return 2131689497;
            case -13:
            case -12:
            case -10:
            case 6046:
                return 2131689498;
            case 6047:
                return 2131689499;
            case 6048:
                return 2131689500;
            case 6049:
                return 2131689501;
            case 6050:
                return 2131689502;
            case 6051:
                return 2131689503;
            case 6052:
                return 2131689504;
            case 6053:
                return 2131689505;
            case 6054:
                return 2131689506;
            case 6055:
                return 2131689507;
            case 6056:
                return 2131689508;
            case 6057:
                return 2131689509;
            case 6058:
                return 2131689510;
            case 6059:
                return 2131689511;
            case 6060:
                return 2131689512;
            case 6061:
                return 2131689513;
            case 7000:
                return 2131689514;

            default:
                return 0;
        }
    }
}
