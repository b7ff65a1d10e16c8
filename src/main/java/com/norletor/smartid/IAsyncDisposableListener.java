/*
 * Binder interface whose Stub runs on the receiving side, turning incoming transaction codes back
 * into onSuccess, onError and onDisposeListenerSetup, while Proxy runs on the calling side and
 * packs each call's arguments into a Parcel. All three calls are one-way, so the caller never
 * waits for the receiver and gets no reply or exception back. onDisposeListenerSetup hands over an
 * IDisposeListener binder that the receiver can call later to cancel the subscription.
 */
package com.norletor.smartid;

/**
 * Results of a SMART ID subscription, and the handle that cancels it.
 */
public interface IAsyncDisposableListener extends android.os.IInterface {

    void onSuccess(String result) throws android.os.RemoteException;

    void onError(String errorMessage) throws android.os.RemoteException;

    void onDisposeListenerSetup(IDisposeListener listener) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IAsyncDisposableListener {
        /**
         * The same string is the interface token written by Proxy, the value checked by
         * enforceInterface and the key for queryLocalInterface, so every side must use it
         * unchanged.
         */
        private static final java.lang.String DESCRIPTOR = "com.norletor.smartid.IAsyncDisposableListener";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position; both ends must agree on
         * these numbers, or a call runs the wrong method.
         */
        static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDisposeListenerSetup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface in the same process return
            // it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IAsyncDisposableListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAsyncDisposableListener))) {
                return ((IAsyncDisposableListener) iin);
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
                    // Answers a peer that asks which interface this binder implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // A parcel whose interface token differs from DESCRIPTOR is rejected with a
                    // SecurityException before any argument is read.
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.onSuccess(_arg0);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.onError(_arg0);
                    return true;
                }
                case TRANSACTION_onDisposeListenerSetup: {
                    data.enforceInterface(descriptor);
                    // The binder is wrapped with IDisposeListener.Stub.asInterface, so a null
                    // binder arrives as a null listener.
                    IDisposeListener _arg0 = IDisposeListener.Stub.asInterface(data.readStrongBinder());
                    this.onDisposeListenerSetup(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes go to the Binder default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAsyncDisposableListener {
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
            public void onSuccess(String result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(result);
                    // FLAG_ONEWAY with a null reply parcel means transact returns once the call is
                    // queued, without waiting for onSuccess to run.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onError(String errorMessage) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorMessage);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDisposeListenerSetup(IDisposeListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener travels as a null binder.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_onDisposeListenerSetup, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
