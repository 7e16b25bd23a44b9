/*
 * Defines a Binder IPC contract with two calls: store a CharSequence and read it back. Stub is the
 * receiving side: onTransact checks the interface token, unmarshals the transaction code and
 * arguments, calls the abstract setCache or getCache, and writes the result into the reply.
 * asInterface returns the local object when the binder lives in the caller's process, and
 * otherwise wraps it in a Proxy. Proxy writes the token and a presence-flag int followed by the
 * text, then makes a synchronous transact. When transact returns false, Proxy falls back to a
 * process-wide default implementation, which can be set only once. Default does nothing and
 * returns null.
 */
package com.huawei.ahdp.wi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * The interface of memory cache service.
 */
public interface IMemCacheService extends IInterface {
    /**
     * Null is allowed: it is sent as a 0 flag with no text and arrives at the receiver as null.
     */
    void setCache(CharSequence keyword) throws RemoteException;

    /**
     * Returns null when nothing is cached; the reply then carries a 0 flag.
     */
    CharSequence getCache() throws RemoteException;

    /**
     * Default implementation for IMemCacheService. Empty implementation.
     */
    class Default implements IMemCacheService {
        @Override
        public void setCache(CharSequence keyword) throws RemoteException {
        }

        @Override
        public CharSequence getCache() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IMemCacheService {
        /**
         * The same string serves as the key for queryLocalInterface and as the token that
         * enforceInterface checks. Proxy writes the identical literal, so the two must stay equal
         * or every call fails the token check.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.huawei.ahdp.wi.IMemCacheService";
        /**
         * Codes 1 and 2 are IBinder.FIRST_CALL_TRANSACTION and the one after it. Proxy and
         * onTransact share these constants, so both sides must agree on them.
         */
        static final int TRANSACTION_setCache = 1;
        static final int TRANSACTION_getCache = 2;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in its own
            // process, so asInterface can skip the Proxy and parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Generate proxy
         *
         * @param obj IBinder proxy
         * @return the selected proxy
         */
        public static IMemCacheService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is in this process, so calls go straight to the
            // object.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMemCacheService))) {
                return ((IMemCacheService) iin);
            }
            // A new Proxy is created on every call and is not cached.
            return new Proxy(obj);
        }

        /**
         * get the default implementation of this Binder
         *
         * @return the instance of default implementation
         */
        public static IMemCacheService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Set the default implementation for the AIDL
         * interface. Null values are ignored, and it can only be set once.
         *
         * @param impl the default Implementation
         * @return whether set success
         */
        public static boolean setDefaultImpl(IMemCacheService impl) {
            // The first non-null impl wins, and every later call returns false; a null impl is
            // rejected and leaves the slot empty.
            if (Proxy.defaultImpl == null && impl != null) {
                Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // The descriptor query is answered without enforceInterface, because the caller
                // sends no token for it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setCache: {
                    // This reads the token Proxy wrote first and throws SecurityException on a
                    // mismatch. It must run before the arguments are read, since the parcel is
                    // consumed in order.
                    data.enforceInterface(descriptor);
                    java.lang.CharSequence _arg0;
                    // Flag 1 means text follows and flag 0 means null, matching how Proxy.setCache
                    // writes the argument.
                    if ((0 != data.readInt())) {
                        _arg0 = android.text.TextUtils.CHAR_SEQUENCE_CREATOR
                                .createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setCache(_arg0);
                    // The exception header goes first so that Proxy's readException finds a clean
                    // reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCache: {
                    data.enforceInterface(descriptor);
                    java.lang.CharSequence _result = this.getCache();
                    // The reply layout is the exception header, then the flag int, then the text
                    // when the flag is 1. Proxy.getCache reads these fields in the same order.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        android.text.TextUtils.writeToParcel(_result, reply,
                                android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Codes this stub does not know are passed to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Implementation of the proxy
         */

        private static class Proxy implements IMemCacheService {
            /**
             * This field is static, so one fallback is shared by every Proxy; setDefaultImpl
             * writes it.
             */
            public static IMemCacheService defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setCache(CharSequence keyword) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.ahdp.wi.IMemCacheService");
                    if (keyword != null) {
                        data.writeInt(1);
                        TextUtils.writeToParcel(keyword, data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A flag of 0 makes this a blocking, two-way call. A false result means the
                    // remote did not handle the code, and the default impl, if one is set, takes
                    // the call instead.
                    boolean status = remote.transact(TRANSACTION_setCache, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setCache(keyword);
                        return;
                    }

                    // Rethrows any exception the remote side recorded with the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, so they are released on
                    // exceptions and on the early fallback return as well.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public CharSequence getCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.ahdp.wi.IMemCacheService");

                    boolean status = remote.transact(TRANSACTION_getCache, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCache();
                    }

                    reply.readException();
                    // A 0 flag means the remote getCache returned null, so no text follows it.
                    if ((0 != reply.readInt())) {
                        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(reply);

                    } else {
                        return null;

                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
