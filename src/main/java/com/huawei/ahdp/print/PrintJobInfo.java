package com.huawei.ahdp.print;

import com.huawei.ahdp.utils.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Settings of the print job the session announces (VmActivity.setPrintJobInfo); the print data
 * that follows, in one or more chunks, is handed with them to the chosen PrintCallback once the
 * document (a PDF) has come to its end.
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
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * A new job is announced: what an unfinished one left is dropped.
     */
    public void newJob() {
        if (received.size() > 0) {
            Log.w("PrintJobInfo", "Unfinished print job " + fileName + " dropped: " + received.size() + " bytes.");
            received.reset();
        }
    }

    public void write(byte[] data, int length, PrintCallback callback) {
        if (callback == null) {
            Log.w("PrintJobInfo", "No printer for " + fileName + ", print data dropped.");
            return;
        }
        received.write(data, 0, length);
        byte[] job = received.toByteArray();
        int tail = Math.max(0, job.length - 16);
        if (!new String(job, tail, job.length - tail, StandardCharsets.US_ASCII).trim().endsWith("%%EOF")) {
            return;
        }
        received.reset();
        callback.startPrintTask(job, job.length, this);
    }
}
