/*
 * Click handler that opens the system folder picker for FdRedirProxy and marks the proxy's
 * classification as done before launching it. The result comes back to the activity under
 * requestCode. If launching throws, the flag is reset to false and the error logged.
 */
package com.huawei.ahdp.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.huawei.ahdp.utils.Log;

class OpenDocumentTreeClickListener
  implements View.OnClickListener
{
  final Context context;
  final FdRedirProxy proxy;
  final int requestCode;

  OpenDocumentTreeClickListener(FdRedirProxy proxy, Context context, int requestCode)
  {
    this.proxy = proxy;
    this.context = context;
    this.requestCode = requestCode;
  }

  @Override
  public void onClick(View view)
  {
    // Set before launching so it is already true when the picker opens; the catch block undoes it.
    this.proxy.classifyDone = true;
    try
    {
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
      ((Activity)this.context).startActivityForResult(Intent.createChooser(intent, "Kittens!"), this.requestCode);
      return;
    }
    catch (Exception e)
    {
      Log.w("FdRedirProxy", "FdRedir: Failed to start open document app");
      this.proxy.classifyDone = false;
      e.printStackTrace();
    }
  }
}
