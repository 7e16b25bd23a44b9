package com.huawei.ahdp.print;

import com.huawei.ahdp.utils.Log;

/**
 * Settings of the print job the session announces (VmActivity.setPrintJobInfo); the print data
 * that follows is handed with them to the chosen PrintCallback.
 */
public class PrintJobInfo {
    public String printerName;
    public String fileName;
    public int nupNum;
    public int colorMode;
    public int orientation;
    public int paperSize;
    public int duplexMode;
    public int pageRange;
    public int quality;
    /**
     * Nothing in the session sets these: one copy, no custom paper size.
     */
    public int copies = 1;
    public int paperWidth;
    public int paperHeight;

    public void write(byte[] data, int length, PrintCallback callback) {
        if (callback == null) {
            Log.w("PrintJobInfo", "No printer for " + fileName + ", print data dropped.");
            return;
        }
        callback.startPrintTask(data, length, this);
    }
}
