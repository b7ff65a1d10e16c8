/*
 * A Binder interface with a single call, cancel, split into a server side and a client side. A
 * service implements Stub and hands it out as a binder. A client turns that binder into an
 * ImageGeneratorTask with asInterface and calls cancel. Across processes that call goes through
 * Proxy, which writes it to a parcel and sends it as TRANSACTION_cancel; Stub.onTransact then
 * dispatches it to the service's cancel.
 */
package com.norletor.imagegenerator;

/**
 * A running image generation that ImageGenerator hands back; cancel stops it.
 */
public interface ImageGeneratorTask extends android.os.IInterface {

    void cancel() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ImageGeneratorTask {
        private static final java.lang.String DESCRIPTOR = "com.norletor.imagegenerator.ImageGeneratorTask";

        /**
         * Both sides must use the same code; FIRST_CALL_TRANSACTION is the lowest code available
         * for user calls.
         */
        static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly and no proxy is used.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ImageGeneratorTask asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ImageGeneratorTask))) {
                return ((ImageGeneratorTask) iin);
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
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_cancel: {
                    // Throws SecurityException when the parcel's token is not DESCRIPTOR, so a
                    // parcel meant for another interface is rejected before cancel runs.
                    data.enforceInterface(descriptor);
                    this.cancel();
                    // Marks success, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Other codes go to Binder, which handles the framework's own codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ImageGeneratorTask {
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
            public void cancel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make the call synchronous: it blocks until the service's cancel
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    // Rethrows here an exception that the service reported.
                    _reply.readException();
                } finally {
                    // The parcels come from a shared pool and are returned to it even when the
                    // transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
