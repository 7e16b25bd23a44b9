// Stand-in for the Huawei print service client (com.huawei.print.IHwPrintJobChangeCallback): a callback
// interface of the print service (in-app binder only).
package com.huawei.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when a job changes state (5 completed, 6 failed, 7 canceled).
 */
public interface IHwPrintJobChangeCallback extends IInterface {
    void onStatus(int state, HwPrintJob job) throws RemoteException;

    abstract class Stub extends Binder implements IHwPrintJobChangeCallback {
        public Stub() {
            attachInterface(this, "com.huawei.print.IHwPrintJobChangeCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
