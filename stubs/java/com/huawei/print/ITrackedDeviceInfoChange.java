// Stand-in for the Huawei print service client (com.huawei.print.ITrackedDeviceInfoChange): a callback
// interface of the print service (in-app binder only).
package com.huawei.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told about a tracked printer: 2 = ready, with its capabilities; 3 to 9 = an error.
 */
public interface ITrackedDeviceInfoChange extends IInterface {
    void onDeviceInfoChange(int state, HwPrinterInfo info) throws RemoteException;

    abstract class Stub extends Binder implements ITrackedDeviceInfoChange {
        public Stub() {
            attachInterface(this, "com.huawei.print.ITrackedDeviceInfoChange");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
