/*
 * Defines the Binder contract for a VM session service together with both of its ends. Clients
 * call IVmServiceStub.asInterface on the service binder. In the same process they get the stub
 * object itself; otherwise they get an IVmServiceProxy, which packs each call into a Parcel headed
 * by the interface token, sends it under a fixed transaction code (addCallback 1, removeCallback
 * 2, startVm 3, stopVm 4, setRailMode 5, isRunning 6) and unpacks the reply. On the service side,
 * onTransact checks the token, rebuilds the arguments in the same order and calls the subclass
 * implementation. Codes 7 to 9 have no interface method and no proxy method; only the stub answers
 * them.
 */
package com.huawei.ahdp.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IVmService extends IInterface {

    void addCallback(VmCallback cb) throws RemoteException;

    boolean isRunning() throws RemoteException;

    void removeCallback(VmCallback cb) throws RemoteException;

    void setRailMode(boolean enable) throws RemoteException;

    boolean startVm(HwCloudParam param) throws RemoteException;

    void stopVm() throws RemoteException;

    /**
     * Subclassed by the service, which implements the six operations; the constructor registers
     * this object under the descriptor so queryLocalInterface can find it inside the process.
     */
    public abstract class IVmServiceStub extends Binder implements IVmService {

        public static final int DEFAULT_CODE = 0;

        public IVmServiceStub() {
            attachInterface(this, "com.huawei.ahdp.session.IVmService");
        }

        /**
         * Returns null for a null binder; a local hit skips parceling entirely, so arguments are
         * passed as object references.
         */
        public static IVmService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface yields the registered object only in the owning process;
            // elsewhere it yields null and the proxy is built.
            IInterface iin = obj.queryLocalInterface("com.huawei.ahdp.session.IVmService");
            if (iin != null && iin instanceof IVmService) {
                return ((IVmService) iin);
            }
            return new IVmServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // The descriptor string must be identical in writeInterfaceToken and enforceInterface,
            // otherwise enforceInterface throws a SecurityException.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.ahdp.session.IVmService");
                    return true;
                case 1:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    VmCallback _arg0;
                    // The callback arrives as a raw binder and is wrapped so the service can call
                    // back into the client; a null binder gives a null callback.
                    _arg0 = VmCallback.VmCallbackStub.asInterface(data.readStrongBinder());
                    this.addCallback(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    VmCallback _arg01;
                    _arg01 = VmCallback.VmCallbackStub.asInterface(data.readStrongBinder());
                    this.removeCallback(_arg01);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    HwCloudParam _arg02;
                    // The leading int is a presence flag: 0 means the caller sent null, and any
                    // other value means a HwCloudParam follows.
                    if ((0 != data.readInt())) {
                        _arg02 = HwCloudParam.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    boolean _result = this.startVm(_arg02);
                    reply.writeNoException();
                    // Results are written after the no-exception marker, matching the proxy, which
                    // calls readException before readInt.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                case 4:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    this.stopVm();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    boolean _arg03;
                    _arg03 = 0 != data.readInt();
                    this.setRailMode(_arg03);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    boolean _result1 = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(((_result1) ? 1 : 0));
                    return true;
                case 7:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    // Replies with the static VmService.runningApps list as it stands at call
                    // time, written with writeTypedList, so the caller must read it back with the
                    // creator of the element type.
                    List _result2 = VmService.runningApps;
                    reply.writeNoException();
                    reply.writeTypedList(_result2);
                    return true;
                case 8:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    // only the service's own binder answers this transaction
                    boolean _result3 = ((VmService.VmBinder) this).isSessionActive();
                    reply.writeNoException();
                    reply.writeInt(((_result3) ? 1 : 0));
                    return true;
                case 9:
                    data.enforceInterface("com.huawei.ahdp.session.IVmService");
                    // The int argument goes straight to queryString, and its String result is the
                    // whole reply.
                    int _arg04 = data.readInt();
                    String _result4 = ((VmService.VmBinder) this).queryString(_arg04);
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                default:
                    // Lets Binder handle the codes it knows; any other code reports the
                    // transaction as not handled.
                    return super.onTransact(code, data, reply, flags);
            }

        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so passing it across processes lets remote proxies
            // reach onTransact.
            return this;
        }

        private static class IVmServiceProxy implements IVmService {

            /**
             * Binder of the remote stub; every proxy call goes through it.
             */
            private android.os.IBinder remote;

            IVmServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void addCallback(VmCallback cb) throws RemoteException {
                // Parcels come from the shared pool and are recycled in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.ahdp.session.IVmService");
                    _data.writeStrongBinder((cb != null ? cb.asBinder() : null));
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        int defaultCode = IVmService.IVmServiceStub.DEFAULT_CODE;
                    }
                    // Rethrows an exception the stub reported; otherwise it consumes the
                    // no-exception marker so the reply is positioned at any result.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result = false;
                    _data.writeInterfaceToken("com.huawei.ahdp.session.IVmService");
                    if (!this.remote.transact(6, _data, _reply, 0)) {
                        int defaultCode = IVmService.IVmServiceStub.DEFAULT_CODE;
                    }
                    _reply.readException();
                    // Any non-zero int reads as true, mirroring the stub's 1/0 encoding.
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeCallback(VmCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.ahdp.session.IVmService");
                    _data.writeStrongBinder((cb != null ? cb.asBinder() : null));
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        int defaultCode = IVmService.IVmServiceStub.DEFAULT_CODE;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRailMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.ahdp.session.IVmService");
                    // Booleans travel as int 1 or 0; the stub treats any non-zero value as true.
                    _data.writeInt(enable ? 1 : 0);
                    if (!this.remote.transact(5, _data, _reply, 0)) {
                        int defaultCode = IVmService.IVmServiceStub.DEFAULT_CODE;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, so this proxy can be passed on or compared by binder
                // identity.
                return this.remote;
            }

            @Override
            public boolean startVm(HwCloudParam param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result = true;
                    _data.writeInterfaceToken("com.huawei.ahdp.session.IVmService");
                    // Always writes presence flag 1, so param must be non-null here; writeToParcel
                    // then lays out the fields the stub's createFromParcel reads.
                    _data.writeInt(1);
                    param.writeToParcel(_data, 0);
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        int defaultCode = IVmService.IVmServiceStub.DEFAULT_CODE;
                    }
                    _reply.readException();
                    int i = _reply.readInt();
                    // Only 0 maps to false; any other reply value keeps the true default.
                    if (i == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopVm() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.ahdp.session.IVmService");
                    // Only the token is sent, and the reply carries nothing but the exception
                    // status.
                    if (!this.remote.transact(4, _data, _reply, 0)) {
                        int defaultCode = IVmService.IVmServiceStub.DEFAULT_CODE;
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
