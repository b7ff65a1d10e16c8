/*
 * Binder interface with a single one-way call: Proxy sends onDispose with only the interface token
 * in the parcel, and Stub checks that token and calls onDispose on the object that serves the
 * subscription. IAsyncDisposableListener.onDisposeListenerSetup is how one of these reaches the
 * other side.
 */
package com.norletor.smartid;

/**
 * Cancels a SMART ID subscription on the side that serves it.
 */
public interface IDisposeListener extends android.os.IInterface {

    void onDispose() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IDisposeListener {
        /**
         * Serves as the interface token, the enforceInterface check and the local lookup key.
         */
        private static final java.lang.String DESCRIPTOR = "com.norletor.smartid.IDisposeListener";

        /**
         * The only code, FIRST_CALL_TRANSACTION itself; both ends must agree on it.
         */
        static final int TRANSACTION_onDispose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Makes asInterface return this object itself within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IDisposeListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDisposeListener))) {
                return ((IDisposeListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onDispose: {
                    // A wrong interface token is rejected with a SecurityException before
                    // onDispose runs.
                    data.enforceInterface(descriptor);
                    this.onDispose();
                    return true;
                }
                default: {
                    // Other codes go to the Binder default.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDisposeListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDispose() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way with no reply parcel, so onDispose returns at once and the caller
                    // cannot learn whether cancelling took effect.
                    mRemote.transact(Stub.TRANSACTION_onDispose, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled even when transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
