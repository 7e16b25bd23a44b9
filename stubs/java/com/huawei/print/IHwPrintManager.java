// Stand-in for the Huawei print service client (com.huawei.print.IHwPrintManager): the print
// service's interface (discovery, tracking, printing), as bound with action
// com.huawei.print.PRINT_MANAGER_SERVICE.
package com.huawei.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHwPrintManager extends IInterface {
    void startDiscovery(IHwPrintDiscoveryCallback callback) throws RemoteException;

    void stopDiscovery(IHwPrintDiscoveryCallback callback) throws RemoteException;

    void startTrackDevice(HwPrinterInfo printerInfo, int timeoutMillis, ITrackedDeviceInfoChange callback)
            throws RemoteException;

    void stopTrackDevice(HwPrinterInfo printerInfo, ITrackedDeviceInfoChange callback) throws RemoteException;

    void print(HwPrintJob job, HwPrinterInfo printerInfo, IHwPrintJobAdapter adapter,
            IHwPrintJobChangeCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IHwPrintManager {
        private static final String DESCRIPTOR = "com.huawei.print.IHwPrintManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only the in-app stand-in service (HwPrintManagerService) is understood: for a binder of
         * another process this gives null.
         */
        public static IHwPrintManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IHwPrintManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
