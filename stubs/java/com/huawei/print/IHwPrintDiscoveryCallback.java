// Stand-in for the Huawei print service client (com.huawei.print.IHwPrintDiscoveryCallback): a callback
// interface of the print service (in-app binder only).
package com.huawei.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when a printer is found (status 0) or lost (status 1).
 */
public interface IHwPrintDiscoveryCallback extends IInterface {
    void onPrinterStatusChange(int status, HwPrinterInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IHwPrintDiscoveryCallback {
        public Stub() {
            attachInterface(this, "com.huawei.print.IHwPrintDiscoveryCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
