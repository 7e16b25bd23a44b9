/*
 * Click handler that closes the window's control center, whichever view was clicked.
 */
package com.huawei.ahdp.session;

import android.view.View;

class WindowClickListener implements View.OnClickListener {
    final VmWindow window;

    WindowClickListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override
    public void onClick(View view) {
        this.window.closeControlCenter();
    }
}
