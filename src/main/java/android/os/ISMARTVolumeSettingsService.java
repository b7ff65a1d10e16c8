/*
 * Defines a one-method Binder interface through which a caller obtains a Messenger from a service
 * that may live in another process. Stub is the service-side base: a subclass supplies
 * getMessenger, and onTransact decodes incoming calls into it. asInterface gives a client either
 * the Stub itself, when the binder is in the same process, or a Proxy that marshals the call into
 * a Parcel and unmarshals the reply. Default is a no-op implementation that returns null.
 */
package android.os;

public interface ISMARTVolumeSettingsService extends android.os.IInterface {

    Messenger getMessenger() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTVolumeSettingsService {

        /**
         * Transaction code that Proxy.getMessenger sends and onTransact matches, so both sides
         * must use this same constant.
         */
        static final int TRANSACTION_getMessenger = (16777215 & FIRST_CALL_TRANSACTION);

        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTVolumeSettingsService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISMARTVolumeSettingsService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null match means the binder is local, so the object is returned as is and
            // calls skip marshalling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISMARTVolumeSettingsService) {
                return (ISMARTVolumeSettingsService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and leave it
         * unchanged. Proxies fall back to it when a transaction returns false.
         */
        public static boolean setDefaultImpl(ISMARTVolumeSettingsService impl) {
            if(Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static ISMARTVolumeSettingsService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers descriptor queries before any interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                case Stub.TRANSACTION_getMessenger: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR before
                    // getMessenger runs.
                    data.enforceInterface(descriptor);
                    Messenger result = this.getMessenger();
                    reply.writeNoException();
                    // The leading int is a presence flag, 1 followed by the Messenger or 0 for
                    // null, and Proxy.getMessenger reads it back in that order.
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTVolumeSettingsService {
            private android.os.IBinder mRemote;
            public static ISMARTVolumeSettingsService sDefaultImpl;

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
            public Messenger getMessenger() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Messenger _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply parcel.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMessenger, _data, _reply, 0);
                    // A false status with a registered default implementation hands the call to
                    // that implementation instead of reading the reply.
                    if(!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMessenger();
                    }
                    // Rethrows any exception the remote side recorded in the reply, before the
                    // result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Messenger.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels are recycled on every path, including the early return to the
                    // default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public static class Default implements ISMARTVolumeSettingsService {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public Messenger getMessenger() throws android.os.RemoteException {
            return null;
        }
    }
}
