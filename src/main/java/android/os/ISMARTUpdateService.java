/*
 * Lets a client subscribe an alarm listener to user activity on the board, and remove it again,
 * over Binder. Proxy sends each call with the listener as a strong binder. Stub.onTransact on the
 * server rebuilds the listener with the listener type's Stub.asInterface, then calls
 * subscribeUserActivity or unsubscribeUserActivity. Both calls carry the listener's binder, so the
 * server receives the same binder object for a given listener each time. Neither call returns a
 * value, and each reply carries only the exception header.
 */
package android.os;

/**
 * Binder interface of the board's update service ("SMARTUpdateService"): alarms that fire on user
 * activity, which SMARTUpdateService wraps.
 */
public interface ISMARTUpdateService extends android.os.IInterface {

    void subscribeUserActivity(int activityCount, ISMARTAlarmListener listener) throws android.os.RemoteException;

    void unsubscribeUserActivity(ISMARTAlarmListener listener) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTUpdateService {
        /**
         * Must be identical in client and server, because enforceInterface rejects any other
         * token.
         */
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTUpdateService";

        /**
         * Subscribe is +0 and unsubscribe is +1. Reordering the methods on one side only would
         * make each side run the other's call.
         */
        static final int TRANSACTION_subscribeUserActivity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unsubscribeUserActivity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTUpdateService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTUpdateService))) {
                return ((ISMARTUpdateService) iin);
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
                case TRANSACTION_subscribeUserActivity: {
                    data.enforceInterface(descriptor);
                    // Read in the order Proxy wrote them: activityCount, then the listener's
                    // binder.
                    int _arg0 = data.readInt();
                    // A null binder gives a null listener, because asInterface returns null for
                    // it. A listener from another process arrives as a Proxy that forwards calls
                    // back to the client.
                    ISMARTAlarmListener _arg1 = ISMARTAlarmListener.Stub.asInterface(data.readStrongBinder());
                    this.subscribeUserActivity(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unsubscribeUserActivity: {
                    data.enforceInterface(descriptor);
                    // Only the binder is sent, so the listener to remove is identified by that
                    // binder alone.
                    ISMARTAlarmListener _arg0 = ISMARTAlarmListener.Stub.asInterface(data.readStrongBinder());
                    this.unsubscribeUserActivity(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTUpdateService {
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
            public void subscribeUserActivity(int activityCount, ISMARTAlarmListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(activityCount);
                    // A null listener is sent as a null binder rather than throwing, and the
                    // server then gets null from asInterface.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    // Blocks until the server's subscribeUserActivity has returned or thrown.
                    mRemote.transact(Stub.TRANSACTION_subscribeUserActivity, _data, _reply, 0);
                    // There is no result to read, so this only rethrows an exception the server
                    // reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unsubscribeUserActivity(ISMARTAlarmListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder that subscribe sent for this listener, and null stays
                    // null.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unsubscribeUserActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
