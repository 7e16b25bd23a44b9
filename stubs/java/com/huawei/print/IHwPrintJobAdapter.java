// Stand-in for the Huawei print service client (com.huawei.print.IHwPrintJobAdapter): a callback
// interface of the print service (in-app binder only).
package com.huawei.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Asked for a job document's bytes: writes them to the descriptor and then closes it.
 */
public interface IHwPrintJobAdapter extends IInterface {
    void transferFileContent(FileInfo fileInfo, ParcelFileDescriptor descriptor) throws RemoteException;

    abstract class Stub extends Binder implements IHwPrintJobAdapter {
        public Stub() {
            attachInterface(this, "com.huawei.print.IHwPrintJobAdapter");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
