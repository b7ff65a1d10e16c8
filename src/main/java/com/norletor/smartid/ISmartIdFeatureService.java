/*
 * Carries three feature-flag calls across a Binder. On the caller's side, a Proxy writes the
 * interface token, the arguments and the callback's binder into a Parcel and sends them under a
 * transaction code. On the service's side, Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the implementing method. No result travels in the reply: the
 * stub writes only a no-exception marker, and the answer comes later through the IAsyncListener or
 * IAsyncDisposableListener that was passed in.
 */
package com.norletor.smartid;

/**
 * Binder interface of SmartIdFeatureService: the account's feature flags.
 */
public interface ISmartIdFeatureService extends android.os.IInterface {

    /**
     * The fetched features are not returned here; the outcome is delivered to callback.
     */
    void pullFeatures(IAsyncListener callback) throws android.os.RemoteException;

    void getFeatureEnabled(String featureName, IAsyncListener callback) throws android.os.RemoteException;

    /**
     * Takes an IAsyncDisposableListener, where the other two calls take an IAsyncListener.
     */
    void observeFeatureEnabled(String featureName, IAsyncDisposableListener callback) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISmartIdFeatureService {
        private static final java.lang.String DESCRIPTOR = "com.norletor.smartid.ISmartIdFeatureService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and Proxy and Stub
         * must agree on them. Inserting or reordering a method therefore changes the code both
         * ends use.
         */
        static final int TRANSACTION_pullFeatures = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getFeatureEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_observeFeatureEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return this object, which
            // is how asInterface skips the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISmartIdFeatureService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmartIdFeatureService))) {
                return ((ISmartIdFeatureService) iin);
            }
            // A remote binder, or one whose local interface is of another type, is wrapped, and
            // calls on the wrapper go through transact.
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
                // A descriptor query is answered with the descriptor before any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_pullFeatures: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR, so a parcel meant for another interface never reaches
                    // pullFeatures.
                    data.enforceInterface(descriptor);
                    // A null binder becomes a null listener here and is handed to the
                    // implementation as it is.
                    IAsyncListener _arg0 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.pullFeatures(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFeatureEnabled: {
                    data.enforceInterface(descriptor);
                    // The read order must match the Proxy's write order: the name first, then the
                    // listener binder.
                    String _arg0 = data.readString();
                    IAsyncListener _arg1 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.getFeatureEnabled(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_observeFeatureEnabled: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    IAsyncDisposableListener _arg1 = IAsyncDisposableListener.Stub.asInterface(data.readStrongBinder());
                    this.observeFeatureEnabled(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISmartIdFeatureService {
            /**
             * The binder of the other side; every call is sent through it.
             */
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
            public void pullFeatures(IAsyncListener callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // The reply parcel receives only the exception marker that the stub writes.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing here.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_pullFeatures, _data, _reply, 0);
                    // readException rethrows on this side an exception that the service reported
                    // in the reply. A clean reply yields nothing.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFeatureEnabled(String featureName, IAsyncListener callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(featureName);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Flags 0 make this call blocking until the stub's onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_getFeatureEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void observeFeatureEnabled(String featureName, IAsyncDisposableListener callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(featureName);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_observeFeatureEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
