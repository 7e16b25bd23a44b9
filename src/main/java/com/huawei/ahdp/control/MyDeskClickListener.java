/*
 * Forwards a click to the drawer's listener as command 1, and does nothing while no listener has
 * been set.
 */
package com.huawei.ahdp.control;

import android.view.View;

class MyDeskClickListener implements View.OnClickListener {
  final DrawerHandler drawer;
  MyDeskClickListener(DrawerHandler drawer) {
    this.drawer = drawer;
  }

  @Override
  public void onClick(View v) {
    if (drawer.controlCenterListener != null) {
      drawer.controlCenterListener.onHandleControlCmd(1);
    }
  }
}
