// Stand-in for the Huawei print service client (com.huawei.print.HwPrintJob): a print job (its
// documents, printer, copies and attributes).
package com.huawei.print;

import java.util.List;

public class HwPrintJob {
    private final List<FileInfo> files;
    private final HwPrinterId printerId;
    private int copies;
    private boolean forcePrint;
    private HwPrintAttributes printAttributes;

    private HwPrintJob(List<FileInfo> files, HwPrinterId printerId, int copies) {
        this.files = files;
        this.printerId = printerId;
        this.copies = copies;
    }

    public static HwPrintJob create(List<FileInfo> files, HwPrinterId printerId, int copies) {
        return new HwPrintJob(files, printerId, copies);
    }

    /** Whether to print even when the printer reports a problem. */
    public void setForcePrint(boolean forcePrint) {
        this.forcePrint = forcePrint;
    }

    public void setPrintAttributes(HwPrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    List<FileInfo> getFiles() {
        return files;
    }
}
