// Stand-in for the Huawei print service client: the id of a printer, as HwPrinterInfo.getId()
// gives it.
package com.huawei.print;

public class HwPrinterId {
    private final String localId;

    HwPrinterId(String localId) {
        this.localId = localId;
    }

    public String getLocalId() {
        return localId;
    }

    @Override
    public String toString() {
        return localId;
    }
}
