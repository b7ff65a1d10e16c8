/*
 * Defines the Binder callback through which a service reports whether the lock screen is shown.
 * The client implements Stub and hands it to ILockScreenStatus.setStatusCallback. The service side
 * wraps the received binder with asInterface and calls onLockScreenStatusChange on the resulting
 * Proxy. Unlike the registration calls this one is synchronous: the Proxy waits for a reply and
 * rethrows any exception the callback side reported.
 */
package com.norletor.lockscreen;

public interface ILockScreenStatusCallback extends android.os.IInterface {
    /**
 * Local-side IPC implementation stub class.
 */
    public static abstract class Stub extends android.os.Binder implements ILockScreenStatusCallback {
        private static final String DESCRIPTOR = "com.norletor.lockscreen.ILockScreenStatusCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILockScreenStatusCallback interface,
         * generating a proxy if needed.
         */
        public static ILockScreenStatusCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILockScreenStatusCallback))) {
                return ((ILockScreenStatusCallback) iin);
            }
            return new ILockScreenStatusCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onLockScreenStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isShown;
                    // The boolean travels as an int, 1 for true and 0 for false as written by the
                    // Proxy, and any nonzero value reads as true.
                    isShown = (0 != data.readInt());
                    this.onLockScreenStatusChange(isShown);
                    // Written only after the callback returns, so the Proxy's readException sees a
                    // successful call.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ILockScreenStatusCallback {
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

            /**
             * @param isShown - true if the lock screen is shown and false otherwise.
             */
            @Override
            public void onLockScreenStatusChange(boolean isShown) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // A reply Parcel is needed because flags is 0, so transact blocks until the
                // callback's process has run onLockScreenStatusChange.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isShown) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLockScreenStatusChange, _data, _reply, 0);
                    // On false the call goes to the default implementation if one is set, skipping
                    // readException since no reply was produced.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onLockScreenStatusChange(isShown);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply, and returns
                    // normally after writeNoException.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static ILockScreenStatusCallback sDefaultImpl;
        }

        static final int TRANSACTION_onLockScreenStatusChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Set-once per process, as in ILockScreenStatus: a second call throws, and a null impl is
         * refused with false.
         */
        public static boolean setDefaultImpl(ILockScreenStatusCallback impl) {
            if ((Proxy.sDefaultImpl != null)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ILockScreenStatusCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * @param isShown - true if the lock screen is shown and false otherwise.
     */
    public void onLockScreenStatusChange(boolean isShown) throws android.os.RemoteException;

    /**
     * Ignores each notification and has no binder, which makes it a candidate for setDefaultImpl.
     */
    class Default implements ILockScreenStatusCallback {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onLockScreenStatusChange(boolean isShown) throws android.os.RemoteException {
        }
    }
}
