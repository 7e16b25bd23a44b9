/*
 * Wraps a Toast that shows its text in the toast_layout view instead of the default toast look;
 * makeText builds one and show displays it.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.plugins.R;

public class Toaster {

    private Toast toast;

    private Toaster(Context context, CharSequence charSequence, int duration) {
        // Inflated with a null parent, so layout parameters on the layout's root are not applied.
        View view = LayoutInflater.from(context).inflate(
                R.layout.toast_layout ,null);

        ((TextView) view.findViewById(R.id.textView)).setText(charSequence);
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
    }


    public static Toaster makeText(Context context, CharSequence charSequence, int duration) {
        return new Toaster(context, charSequence, duration);
    }

    public void show() {
        // toast is always set in the constructor, so this check always passes.
        if (toast != null) {
            toast.show();
        }
    }

}
