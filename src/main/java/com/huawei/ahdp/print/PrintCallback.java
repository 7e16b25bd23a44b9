package com.huawei.ahdp.print;

import android.content.pm.ServiceInfo;

/**
 * Receiver of redirected print jobs: PrinterManager (Huawei print service) or HwPrinterAdapter
 * (Android print fallback). VmActivity picks one when the session asks for printers.
 */
public interface PrintCallback {
    /**
     * The Huawei print service that was found, or null when there is none.
     */
    void onPrintServiceFound(ServiceInfo serviceInfo);

    void startPrintTask(byte[] printBuffer, int length, PrintJobInfo info);
}
