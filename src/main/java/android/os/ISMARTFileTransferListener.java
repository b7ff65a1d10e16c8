/*
 * Carries download outcomes and a readiness signal from the file transfer service back to its
 * client across Binder. The service holds a Proxy, obtained through Stub.asInterface from the
 * binder the client passed in, and calls onComplete, onError or serviceReady on it. Each of these
 * writes the interface token and its strings and sends one-way. In the client, Stub.onTransact
 * checks the token, reads the strings in the order Proxy wrote them and calls the concrete method.
 */
package android.os;

/**
 * Listener that the board's file transfer service calls back; calls are one-way.
 */
public interface ISMARTFileTransferListener extends android.os.IInterface {

    void onComplete(String uuid) throws android.os.RemoteException;

    void onError(String uuid, String reason) throws android.os.RemoteException;

    void serviceReady() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTFileTransferListener {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTFileTransferListener";

        static final int TRANSACTION_onComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * Each callback has its own code, in the order the methods are declared; both ends must
         * use the same numbers.
         */
        static final int TRANSACTION_serviceReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTFileTransferListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTFileTransferListener))) {
                return ((ISMARTFileTransferListener) iin);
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
                case TRANSACTION_onComplete: {
                    data.enforceInterface(descriptor);
                    // The uuid may arrive as null, since writeString accepts null and readString
                    // returns it.
                    String _arg0 = data.readString();
                    this.onComplete(_arg0);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    // uuid is read before reason because Proxy writes them in that order; swapping
                    // either side would mix the two strings up.
                    String _arg1 = data.readString();
                    this.onError(_arg0, _arg1);
                    // No reply is written for any callback, as every Proxy method sends with
                    // FLAG_ONEWAY and no reply parcel.
                    return true;
                }
                case TRANSACTION_serviceReady: {
                    data.enforceInterface(descriptor);
                    // The token is the whole payload, so nothing else is read.
                    this.serviceReady();
                    return true;
                }
                default: {
                    // Codes outside the three callbacks are passed to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTFileTransferListener {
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
            public void onComplete(String uuid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uuid);
                    // One-way: the service's thread is not held while the client handles the
                    // completion, and exceptions in onComplete do not reach it.
                    mRemote.transact(Stub.TRANSACTION_onComplete, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(String uuid, String reason) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uuid);
                    // reason goes second, matching the read order in onTransact.
                    _data.writeString(reason);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void serviceReady() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token; the receiving stub reads nothing more.
                    mRemote.transact(Stub.TRANSACTION_serviceReady, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // recycle in finally frees the Parcel even if transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
