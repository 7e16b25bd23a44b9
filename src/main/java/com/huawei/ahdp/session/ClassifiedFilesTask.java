/*
 * Runs FdRedirProxy.classifyAll(proxy, true, callback) on whatever thread executes this Runnable.
 * Any exception is logged and its stack trace printed instead of escaping run().
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.utils.Log;

class ClassifiedFilesTask
  implements Runnable
{
  final FdRedirProxy proxy;
  final FdRedirProxy.ClassifyToken callback;

  ClassifiedFilesTask(FdRedirProxy proxy, FdRedirProxy.ClassifyToken callback)
  {
    this.proxy = proxy;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    try
    {
      FdRedirProxy.classifyAll(this.proxy, true, this.callback);
      return;
    }
    catch (Exception e)
    {
      Log.e("FdRedirProxy", "FdRedir: Failed to get classified files info.");
      e.printStackTrace();
    }
  }
}
