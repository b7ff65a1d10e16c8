/*
 * Carries the user-info answer back from the user service. Success sends six strings in a fixed
 * order; failure sends one string error code. Calls are one-way, so the sender never blocks and
 * reads no reply, and the Stub writes none. Because every field is an untagged string, only the
 * matching write and read order keeps the fields apart.
 */
package com.norletor.userservice;

/**
 * Listener that the board's user service calls back; calls are one-way.
 */
public interface IUserInfoListener extends android.os.IInterface {

    /**
     * Any of the six strings can arrive as null, since Parcel's writeString and readString carry
     * null through.
     */
    void onUserSuccess(String userId, String nickName, String givenName, String lastName, String picture, String email) throws android.os.RemoteException;

    void onUserFailed(String errorCode) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IUserInfoListener {
        private static final java.lang.String DESCRIPTOR = "com.norletor.userservice.IUserInfoListener";

        /**
         * Both codes are fixed by declaration order, so adding a method first would renumber them
         * on both ends.
         */
        static final int TRANSACTION_onUserSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onUserFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IUserInfoListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUserInfoListener))) {
                return ((IUserInfoListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // A parcel whose token differs from this descriptor fails enforceInterface before any
            // string is read.
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onUserSuccess: {
                    data.enforceInterface(descriptor);
                    // The reads go userId, nickName, givenName, lastName, picture, email,
                    // mirroring the Proxy's writes. Swapping two of these lines would silently
                    // swap the values, because no field is tagged.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    this.onUserSuccess(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // No writeNoException is written, since the Proxy sends this call one-way and
                    // reads no reply.
                    return true;
                }
                case TRANSACTION_onUserFailed: {
                    data.enforceInterface(descriptor);
                    // The error code is a string here, unlike the int in IUserEntitlementListener.
                    String _arg0 = data.readString();
                    this.onUserFailed(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUserInfoListener {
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
            public void onUserSuccess(String userId, String nickName, String givenName, String lastName, String picture, String email) throws android.os.RemoteException {
                // A one-way call needs no reply parcel, so only the request parcel is obtained.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The token goes first, because the stub's enforceInterface reads it before
                    // the six strings.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    _data.writeString(nickName);
                    _data.writeString(givenName);
                    _data.writeString(lastName);
                    _data.writeString(picture);
                    _data.writeString(email);
                    // FLAG_ONEWAY makes transact return once the call is sent, without waiting for
                    // onUserSuccess to run.
                    mRemote.transact(Stub.TRANSACTION_onUserSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled in finally, so it goes back to the pool even if
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onUserFailed(String errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null errorCode is carried as null and read back as null.
                    _data.writeString(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onUserFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
