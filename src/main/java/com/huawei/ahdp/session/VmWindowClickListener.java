/*
 * Click handler that leaves the VM by calling exitVm(false) on the window it was built with.
 */
package com.huawei.ahdp.session;

import android.view.View;

public final class VmWindowClickListener implements View.OnClickListener {
    public final VmWindow window;

    public VmWindowClickListener(VmWindow window)
    {
        this.window = window;
    }

    @Override
    public final void onClick(View v)
    {
        window.exitVm(false);
    }
}
