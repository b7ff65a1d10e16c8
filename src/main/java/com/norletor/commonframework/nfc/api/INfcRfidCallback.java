/*
 * Gives a callback object Binder identity without any methods. A Stub subclass can be handed to
 * another process and is recognised by its descriptor, but the only transaction it answers is the
 * descriptor query. asInterface returns the local object inside the same process and a Proxy
 * around the binder otherwise. The Proxy can report only its descriptor and its binder.
 */
package com.norletor.commonframework.nfc.api;

/**
 * Callback that INfcRfidManager.setCallback registers with the board's NFC/RFID service.
 */
public interface INfcRfidCallback extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements INfcRfidCallback {
        private static final java.lang.String DESCRIPTOR = "com.norletor.commonframework.nfc.api.INfcRfidCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static INfcRfidCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the owning process the Stub itself is returned, so the caller gets the
            // original object rather than a wrapper.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INfcRfidCallback))) {
                return ((INfcRfidCallback) iin);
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
            // No methods are declared, so every code other than the descriptor query goes to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements INfcRfidCallback {
            /**
             * The binder received from the other process, returned unchanged by asBinder.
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
        }
    }
}
