/*
 * Bundles one print request: the printer, the print job, its raw data and extra job details. They
 * are set once through the constructor and read through getters, with no setters.
 */
package com.huawei.ahdp.print;

import com.huawei.print.HwPrintJob;
import com.huawei.print.HwPrinterInfo;

public class PrintTaskInfo {
    /**
     * 打印机相关信息
     */
    private HwPrinterInfo printerInfo;

    /**
     * 打印任务相关信息
     */
    private HwPrintJob printJob;

    /**
     * 打印任务数据
     */
    private byte[] data;

    /**
     * 其他信息
     */
    private PrintJobInfo extra;

    /**
     * Leaves all four fields null.
     */
    public PrintTaskInfo() {}

    public HwPrintJob getPrintJob() {
        return printJob;
    }

    public HwPrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    /**
     * Returns the stored array itself, so changes through it are seen by every holder.
     */
    public byte[] getData() {
        return data;
    }

    public PrintJobInfo getExtra() {
        return extra;
    }

    public PrintTaskInfo(HwPrintJob printJob, HwPrinterInfo printerInfo, byte[] data, PrintJobInfo extra) {
        this.printJob = printJob;
        this.printerInfo = printerInfo;
        this.data = data;
        this.extra = extra;
    }
}
