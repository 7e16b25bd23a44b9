/*
 * Runnable posted to the main looper 300 ms after a print; it ends tracking of that printer
 * through its manager's stopTrackPrinter.
 */
package com.huawei.ahdp.print;

import com.huawei.print.HwPrinterInfo;

class StopTrackTask implements Runnable
{
    final PrinterManager mPrinterManager;
    final HwPrinterInfo mPrinterInfo;

    StopTrackTask(PrinterManager printerManager, HwPrinterInfo printerInfo)
    {
        mPrinterManager = printerManager;
        mPrinterInfo = printerInfo;
    }

    @Override
    public void run()
    {
        mPrinterManager.stopTrackPrinter(mPrinterInfo);
    }
}
