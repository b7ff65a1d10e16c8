/*
 * Lets a client ask a remote service to download a file and report back. The client wraps the
 * service binder with Stub.asInterface and calls the Proxy. The Proxy writes the arguments into a
 * Parcel in a fixed order, sends a blocking transaction, and reads any exception and result from
 * the reply. Stub.onTransact in the service reads the same fields in the same order and calls the
 * concrete methods. Listeners travel as binders, so the service calls back into the client through
 * ISMARTFileTransferListener proxies.
 */
package android.os;

/**
 * Binder interface of the board's file transfer service ("SMARTFileTransferService"): queued
 * downloads whose outcome goes to a listener.
 */
public interface ISMARTFileTransfer extends android.os.IInterface {

    void subscribeOnServiceReady(ISMARTFileTransferListener listener) throws android.os.RemoteException;

    String enqueueDownloadFile(String source, String destination, boolean overwrite, ISMARTFileTransferListener listener) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTFileTransfer {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTFileTransfer";

        static final int TRANSACTION_subscribeOnServiceReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes follow the order of the interface methods; Proxy and onTransact must use the same
         * numbers.
         */
        static final int TRANSACTION_enqueueDownloadFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTFileTransfer asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTFileTransfer))) {
                return ((ISMARTFileTransfer) iin);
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
                case TRANSACTION_subscribeOnServiceReady: {
                    data.enforceInterface(descriptor);
                    // A null binder from the client becomes a null listener, since asInterface
                    // returns null for it.
                    ISMARTFileTransferListener _arg0 = ISMARTFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    this.subscribeOnServiceReady(_arg0);
                    // Written only after the call returns; Proxy's readException reads this marker
                    // before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enqueueDownloadFile: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The flag travels as an int; Proxy writes 1 or 0, and any nonzero value reads
                    // as true.
                    boolean _arg2 = (0 != data.readInt());
                    ISMARTFileTransferListener _arg3 = ISMARTFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    String _result = this.enqueueDownloadFile(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // The result follows the no-exception marker, the same order in which Proxy
                    // reads them.
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTFileTransfer {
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
            public void subscribeOnServiceReady(ISMARTFileTransferListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    // Flags 0 make this a blocking call: the thread waits until the service's
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_subscribeOnServiceReady, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String enqueueDownloadFile(String source, String destination, boolean overwrite, ISMARTFileTransferListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    _data.writeString(destination);
                    _data.writeInt(((overwrite) ? (1) : (0)));
                    // Sent last, after the strings and the flag, because onTransact reads the
                    // binder fourth.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_enqueueDownloadFile, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds, so a failed call throws instead of
                    // returning a half-read value.
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
