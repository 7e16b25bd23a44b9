/*
 * Forwards a click to the drawer's listener as command 0, and does nothing while no listener has
 * been set.
 */
package com.huawei.ahdp.control;

import android.view.View;

class ControlCenterClickListener implements View.OnClickListener{
  final DrawerHandler drawer;

  ControlCenterClickListener(DrawerHandler drawer) {
    this.drawer = drawer;
  }

  @Override
  public void onClick(View v) {
    if (drawer.controlCenterListener != null) {
      drawer.controlCenterListener.onHandleControlCmd(0);
    }
  }
}
