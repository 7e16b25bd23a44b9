// Stand-in for the Huawei print service client (com.huawei.print.HwPrinterInfo): a printer that
// discovery found.
package com.huawei.print;

import java.util.List;

public class HwPrinterInfo {
    private final HwPrinterId id;
    private final String name;
    private final String printerType;
    private final List<String> supportFileType;
    private HwCapabilitiesInfo capabilitiesInfo;

    HwPrinterInfo(HwPrinterId id, String name, String printerType, List<String> supportFileType,
            HwCapabilitiesInfo capabilitiesInfo) {
        this.id = id;
        this.name = name;
        this.printerType = printerType;
        this.supportFileType = supportFileType;
        this.capabilitiesInfo = capabilitiesInfo;
    }

    public HwPrinterId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The maker or family name shown before the id in the printer's label. */
    public String getPrinterType() {
        return printerType;
    }

    /** The document types the printer takes, such as PDF or JPEG. */
    public List<String> getSupportFileType() {
        return supportFileType;
    }

    /** Null until the printer is tracked. */
    public HwCapabilitiesInfo getHwCapabilitiesInfo() {
        return capabilitiesInfo;
    }

    public void setHwCapabilitiesInfo(HwCapabilitiesInfo capabilitiesInfo) {
        this.capabilitiesInfo = capabilitiesInfo;
    }

    @Override
    public String toString() {
        return "HwPrinterInfo{id=" + id + ", name=" + name + ", type=" + printerType + "}";
    }
}
