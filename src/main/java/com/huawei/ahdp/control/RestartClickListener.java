/*
 * Asks the user to confirm a restart of one desktop before anything happens. A click opens a
 * dialog that cannot be cancelled by tapping outside it. The dialog offers restart, force restart
 * and cancel, and each of the first two calls MyDeskAdapter.rebootDesk with the same adapter and
 * VmModel.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.VmModel;

class RestartClickListener implements View.OnClickListener {
    final MyDeskAdapter adapter;
    final VmModel vm;
    RestartClickListener(MyDeskAdapter adapter, VmModel vm) {
        this.adapter = adapter;
        this.vm = vm;
    }

    @Override
    public void onClick(View v) {
        Log.i("MyDeskAdapter", "Begin restart vm: " + vm.getName());
        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(adapter.activity);
        builder.setTitle(adapter.activity.getString(R.string.confirm_reboot));
        builder.setMessage(adapter.activity.getString(R.string.tips_msg_reboot));
        // The boolean passed to rebootDesk is the only difference between the buttons: false for a
        // normal restart and true for a forced one.
        builder.setPositiveButton(adapter.activity.getString(R.string.hdp_commons_restart), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDeskAdapter.rebootDesk(adapter, vm, false);
            }
        });
        builder.setNeutralButton(adapter.activity.getString(R.string.hdp_commons_force_restart),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MyDeskAdapter.rebootDesk(adapter, vm, true);
                                    }
        });
        builder.setNegativeButton(adapter.activity.getString(R.string.hdp_commons_cancel),null);
        CustomAlertDialog dialog = builder.create();
        // With cancelling turned off, the dialog closes only through one of its three buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
