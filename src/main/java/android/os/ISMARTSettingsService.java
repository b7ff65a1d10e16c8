/*
 * Lets a client read one int, the board model, from a service in another process over Binder. A
 * server extends Stub and implements getBoardModel, and Stub.onTransact unpacks each incoming
 * call, runs it and writes the reply. A client wraps the service's IBinder with asInterface. From
 * another process that gives a Proxy, which writes the token, sends the transaction code and reads
 * back the int. Proxy and Stub must agree on the descriptor and the code, so both take them from
 * Stub's constants.
 */
package android.os;

/**
 * Binder interface of the board's "SMARTSettingsService": the board model.
 */
public interface ISMARTSettingsService extends android.os.IInterface {

    int getBoardModel() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTSettingsService {
        /**
         * Every call starts with this token, and enforceInterface in onTransact rejects a parcel
         * whose token differs, so it must be identical on both sides.
         */
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTSettingsService";

        /**
         * Codes are counted from FIRST_CALL_TRANSACTION in method order, so a second method would
         * take offset 1.
         */
        static final int TRANSACTION_getBoardModel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTSettingsService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTSettingsService))) {
                return ((ISMARTSettingsService) iin);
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
                // Answers the framework's query for which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getBoardModel: {
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, before
                    // the implementation runs.
                    data.enforceInterface(descriptor);
                    int _result = this.getBoardModel();
                    // The reply is ordered as an exception header, then the int, and Proxy reads
                    // them in this same order.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Binder handles the framework's own codes here and returns false for any
                    // other code.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTSettingsService {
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
            public int getBoardModel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call, so the calling thread waits for
                    // the server's reply.
                    mRemote.transact(Stub.TRANSACTION_getBoardModel, _data, _reply, 0);
                    // Rethrows any exception the server wrote into the reply before the int is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels go back to the pool in finally even when transact throws, so a
                    // failed call does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
