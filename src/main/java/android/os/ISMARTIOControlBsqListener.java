/*
 * Carries four one-way callbacks across Binder from a sender to a listener. A sender wraps the
 * listener's binder with Stub.asInterface and gets a Proxy. The Proxy writes the interface token
 * and then each argument into a parcel, and sends it with FLAG_ONEWAY, so the sender never waits
 * and gets no reply. On the listener's side, Stub.onTransact checks the token, reads the arguments
 * back in the order they were written, and calls the matching method of a concrete subclass. Stub
 * and Proxy share the transaction code constants, which tie each call to its handler.
 */
package android.os;

/**
 * Listener that the board's IO-control service calls back; calls are one-way.
 */
public interface ISMARTIOControlBsqListener extends android.os.IInterface {

    /**
     * Only the int follows the token, and nothing comes back, so the sender cannot tell whether
     * the listener handled the call.
     */
    void onVideoInputSelected(int videoInput) throws android.os.RemoteException;

    void onVideoInputStatusQuery() throws android.os.RemoteException;

    /**
     * The values travel as three ints followed by two strings, and onTransact reads them in
     * exactly that order. Changing the order on one side only would shift every later field.
     */
    void onVideoInputStatusReported(int videoInput, int action, int tileType, String name, String thumbnailUri) throws android.os.RemoteException;

    void onTransitionRectQueried() throws android.os.RemoteException;

    /**
     * A listener extends this class and implements the four methods. Because it is a Binder, it
     * can be handed to another process, where asInterface wraps it in a Proxy.
     */
    public static abstract class Stub extends android.os.Binder implements ISMARTIOControlBsqListener {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTIOControlBsqListener";

        /**
         * The codes are offsets 0 to 3 from FIRST_CALL_TRANSACTION. Proxy sends these same
         * constants and onTransact dispatches on them, so renumbering breaks any peer built with
         * the old numbering.
         */
        static final int TRANSACTION_onVideoInputSelected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onVideoInputStatusQuery = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onVideoInputStatusReported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onTransitionRectQueried = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface in asInterface find this object,
            // so a sender in the same process calls it directly without a parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTIOControlBsqListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTIOControlBsqListener))) {
                return ((ISMARTIOControlBsqListener) iin);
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
                // Answers the framework's descriptor query by writing the descriptor string into
                // the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onVideoInputSelected: {
                    // enforceInterface consumes the token that Proxy wrote first and rejects a
                    // call made for another interface, so it must run before any argument is read.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // No reply is written, because Proxy sends every call one-way with a null
                    // reply parcel.
                    this.onVideoInputSelected(_arg0);
                    return true;
                }
                case TRANSACTION_onVideoInputStatusQuery: {
                    data.enforceInterface(descriptor);
                    this.onVideoInputStatusQuery();
                    return true;
                }
                case TRANSACTION_onVideoInputStatusReported: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    this.onVideoInputStatusReported(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_onTransitionRectQueried: {
                    data.enforceInterface(descriptor);
                    this.onTransitionRectQueried();
                    return true;
                }
                default: {
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // any other code.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Runs in the sender's process and turns each method call into one transaction on mRemote.
         */
        private static class Proxy implements ISMARTIOControlBsqListener {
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
            public void onVideoInputSelected(int videoInput) throws android.os.RemoteException {
                // Parcel.obtain takes a parcel from a pool. The finally block returns it even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(videoInput);
                    // With FLAG_ONEWAY, transact returns once the call is handed off, so a slow
                    // listener never blocks the sender. A dead listener binder still makes it
                    // throw a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onVideoInputSelected, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onVideoInputStatusQuery() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, because this callback has no arguments.
                    mRemote.transact(Stub.TRANSACTION_onVideoInputStatusQuery, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onVideoInputStatusReported(int videoInput, int action, int tileType, String name, String thumbnailUri) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(videoInput);
                    _data.writeInt(action);
                    _data.writeInt(tileType);
                    // writeString accepts null, and readString on the other side then yields null,
                    // so name and thumbnailUri may arrive as null.
                    _data.writeString(name);
                    _data.writeString(thumbnailUri);
                    mRemote.transact(Stub.TRANSACTION_onVideoInputStatusReported, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTransitionRectQueried() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onTransitionRectQueried, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
