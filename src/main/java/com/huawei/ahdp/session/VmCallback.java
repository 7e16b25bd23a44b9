/*
 * Callback contract through which the VM side tells a client about session state changes and asks
 * it to fetch a new access token. The client subclasses VmCallbackStub and hands it over as a
 * binder. The other side wraps it with asInterface, getting the object itself in-process or a
 * VmCallbackProxy that sends vmStateChanged as code 1 and reGetAccessToken as code 2. A
 * process-wide default implementation, set once through setDefaultImpl, receives the call instead
 * when the remote binder does not handle the transaction.
 */
package com.huawei.ahdp.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VmCallback extends IInterface {

    void reGetAccessToken() throws RemoteException;

    void vmStateChanged(HwCloudParam param, int state, int error, int sessionId)
            throws RemoteException;

    public abstract class VmCallbackStub extends Binder implements VmCallback {

        /**
         * The proxy writes this descriptor and the stub checks it; it differs from the interface's
         * class name, and both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.huawei.ahdp.session.IVmCallback";

        static final int TRANSACTION_vmStateChanged = 1;

        static final int TRANSACTION_reGetAccessToken = 2;

        public VmCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VmCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof VmCallback) {
                return ((VmCallback) iin);
            }
            return new VmCallbackProxy(obj);
        }

        /**
         * Returns the process-wide fallback shared by all proxies, or null if none was set.
         */
        public static VmCallback getDefaultImpl() {
            return VmCallbackProxy.defaultImpl;
        }

        /**
         * Sets the fallback only once; it returns false and leaves the fallback unchanged when one
         * is already set or impl is null.
         */
        public static boolean setDefaultImpl(VmCallback impl) {
            if (VmCallbackProxy.defaultImpl == null && impl != null) {
                VmCallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_vmStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    HwCloudParam _arg0;
                    // Presence flag: 0 means the sender passed null; otherwise a HwCloudParam
                    // follows.
                    if ((0 != data.readInt())) {
                        _arg0 = HwCloudParam.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // state, error and sessionId are read in the order the proxy writes them;
                    // swapping either side swaps their meaning.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    this.vmStateChanged(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reGetAccessToken:
                    data.enforceInterface(DESCRIPTOR);
                    this.reGetAccessToken();
                    reply.writeNoException();
                    return true;
            }
            // Codes other than the three handled above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class VmCallbackProxy implements VmCallback {

            /**
             * Static, so every proxy in the process shares it.
             */
            public static VmCallback defaultImpl;

            private IBinder remote;

            VmCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void reGetAccessToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(VmCallbackStub.DESCRIPTOR);
                    boolean _status =
                            this.remote.transact(
                                    VmCallbackStub.TRANSACTION_reGetAccessToken, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; in that
                    // case any default implementation is called locally and the reply is not read.
                    if (!_status
                            && VmCallbackStub.getDefaultImpl() != null) {
                        VmCallbackStub.getDefaultImpl().reGetAccessToken();
                        return;
                    }
                    // Rethrows any exception the remote stub reported; otherwise the call
                    // completes with no value.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void vmStateChanged(HwCloudParam param, int state, int error, int sessionId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(VmCallbackStub.DESCRIPTOR);
                    // Unlike IVmService.startVm, null is allowed here and is sent as flag 0.
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(state);
                    _data.writeInt(error);
                    _data.writeInt(sessionId);
                    boolean _status =
                            this.remote.transact(
                                    VmCallbackStub.TRANSACTION_vmStateChanged, _data, _reply, 0);
                    if (!_status
                            && VmCallbackStub.getDefaultImpl() != null) {
                        VmCallbackStub.getDefaultImpl().vmStateChanged(param, state,
                                error, sessionId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
