/*
 * Delivers the user service's entitlement answer back to the caller. The service holds a Proxy for
 * the caller's Stub and sends either a parcelled UserEntitlement or an int error code. Both
 * transactions use FLAG_ONEWAY with no reply parcel, so the sender does not wait for the listener
 * to run. The Stub must read the values in the exact order the Proxy writes them.
 */
package com.norletor.userservice;

/**
 * Listener that the board's user service calls back; calls are one-way.
 */
public interface IUserEntitlementListener extends android.os.IInterface {

    void onUserEntitlementSuccess(UserEntitlement userEntitlement) throws android.os.RemoteException;

    void onUserEntitlementFailed(int errorCode) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IUserEntitlementListener {
        private static final java.lang.String DESCRIPTOR = "com.norletor.userservice.IUserEntitlementListener";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, and both ends must share
         * them.
         */
        static final int TRANSACTION_onUserEntitlementSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onUserEntitlementFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IUserEntitlementListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUserEntitlementListener))) {
                return ((IUserEntitlementListener) iin);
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
                case TRANSACTION_onUserEntitlementSuccess: {
                    data.enforceInterface(descriptor);
                    UserEntitlement _arg0;
                    // A leading int flags presence. A 0 means the proxy was given null, so the
                    // listener receives null instead of a parsed entitlement.
                    if ((0 != data.readInt())) {
                        _arg0 = UserEntitlement.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onUserEntitlementSuccess(_arg0);
                    // Nothing is written to reply, matching the Proxy, which sends this
                    // transaction one-way.
                    return true;
                }
                case TRANSACTION_onUserEntitlementFailed: {
                    data.enforceInterface(descriptor);
                    // The error code is read as a plain int, with no presence flag in front of it.
                    int _arg0 = data.readInt();
                    this.onUserEntitlementFailed(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUserEntitlementListener {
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
            public void onUserEntitlementSuccess(UserEntitlement userEntitlement) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((userEntitlement != null)) {
                        // The marker 1 precedes writeToParcel so the stub knows to call CREATOR; a
                        // lone 0 stands for null.
                        _data.writeInt(1);
                        userEntitlement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY lets transact return without waiting for the listener, and the
                    // reply parcel is null because nothing comes back.
                    mRemote.transact(Stub.TRANSACTION_onUserEntitlementSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Only a request parcel was obtained, so only it is recycled.
                    _data.recycle();
                }
            }

            @Override
            public void onUserEntitlementFailed(int errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    // The int is written bare, matching the stub's single readInt.
                    mRemote.transact(Stub.TRANSACTION_onUserEntitlementFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
