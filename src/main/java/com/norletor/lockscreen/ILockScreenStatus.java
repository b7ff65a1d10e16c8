/*
 * Defines a Binder interface through which a client registers and unregisters an
 * ILockScreenStatusCallback with a remote service. Stub is the receiving side: a service
 * subclasses it, and onTransact unpacks each incoming call and forwards it to the subclass
 * methods. asInterface gives callers either the local Stub itself, when it lives in the same
 * process, or a Proxy that packs calls into Parcels and sends them over the IBinder. Both calls
 * are one-way, so the caller does not wait for the service and gets no result or remote exception
 * back.
 */
package com.norletor.lockscreen;

public interface ILockScreenStatus extends android.os.IInterface {
    /**
 * Local-side IPC implementation stub class.
 */
    public static abstract class Stub extends android.os.Binder implements ILockScreenStatus {
        private static final String DESCRIPTOR = "com.norletor.lockscreen.ILockScreenStatus";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILockScreenStatus interface, generating
         * a proxy if needed.
         */
        public static ILockScreenStatus asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local object means caller and service share a process, so calls go
            // straight to the Stub without Parcel marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILockScreenStatus))) {
                return ((ILockScreenStatus) iin);
            }
            return new ILockScreenStatus.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setStatusCallback: {
                    // enforceInterface checks the token that the Proxy wrote with
                    // writeInterfaceToken and throws on a mismatch, so a Parcel meant for another
                    // interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    ILockScreenStatusCallback _arg0;
                    // The callback arrives as an IBinder and is wrapped back into an
                    // ILockScreenStatusCallback, and a null binder gives a null callback. Nothing
                    // is written to reply because the caller sent the call one-way.
                    _arg0 = ILockScreenStatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.setStatusCallback(_arg0);
                    return true;
                }
                case TRANSACTION_removeStatusCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ILockScreenStatusCallback _arg0;
                    _arg0 = ILockScreenStatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeStatusCallback(_arg0);
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ILockScreenStatus {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setStatusCallback(ILockScreenStatusCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply Parcel makes transact return without waiting
                    // for the service. A false result falls back to the default implementation
                    // when one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setStatusCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setStatusCallback(callback);
                        return;
                    }
                } finally {
                    // Parcels come from a shared pool, so recycling in finally returns this one
                    // even when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void removeStatusCallback(ILockScreenStatusCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeStatusCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeStatusCallback(callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            public static ILockScreenStatus sDefaultImpl;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match between the Proxy and the
         * Stub on both sides of the connection.
         */
        static final int TRANSACTION_setStatusCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_removeStatusCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Can succeed once per process: a second call with a default already set throws, while a
         * null impl changes nothing and returns false.
         */
        public static boolean setDefaultImpl(ILockScreenStatus impl) {
            if ((Proxy.sDefaultImpl != null)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ILockScreenStatus getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public void setStatusCallback(ILockScreenStatusCallback callback) throws android.os.RemoteException;

    public void removeStatusCallback(ILockScreenStatusCallback callback) throws android.os.RemoteException;

    /**
     * No-op implementation with no binder, usable as the fallback passed to setDefaultImpl.
     */
    class Default implements ILockScreenStatus {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void setStatusCallback(ILockScreenStatusCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void removeStatusCallback(ILockScreenStatusCallback callback) throws android.os.RemoteException {
        }
    }
}
