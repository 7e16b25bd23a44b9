/*
 * When the dialog it is attached to is dismissed, clears the proxy's permissionDialog field so the
 * proxy no longer holds that dialog.
 */
package com.huawei.ahdp.session;

import android.content.DialogInterface;

class DialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final FdRedirProxy proxy;

  DialogDismissListener(FdRedirProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.proxy.permissionDialog = null;
  }
}
