/*
 * Lets a client ask the user service for entitlement and user information, and tell it to sign
 * out, over a Binder. The client gets an IUserService from asInterface and, for each query, passes
 * its own listener Stub; the Proxy sends that listener's binder with the call. The service answers
 * later through that listener with a one-way call. The calls into the service are synchronous:
 * each waits for the service method to return and rethrows any exception reported in the reply.
 * The answer itself never travels in that reply, and signOut sends nothing but the token.
 */
package com.norletor.userservice;

/**
 * Binder interface of the sign-in app's user service: the signed-in user's entitlement and
 * information, and sign-out.
 */
public interface IUserService extends android.os.IInterface {

    /**
     * Only the listener's binder and timeoutMillis are sent. The entitlement comes back through
     * listener.onUserEntitlementSuccess or onUserEntitlementFailed.
     */
    void getUserEntitlement(IUserEntitlementListener listener, long timeoutMillis) throws android.os.RemoteException;

    /**
     * Uses the same arguments and transport as getUserEntitlement but its own transaction code, so
     * the stub dispatches the two to different methods.
     */
    void getEntitlementCached(IUserEntitlementListener listener, long timeoutMillis) throws android.os.RemoteException;

    /**
     * Takes only a listener; no timeout is sent.
     */
    void addUserEntitlementListener(IUserEntitlementListener listener) throws android.os.RemoteException;

    /**
     * The answer arrives as IUserInfoListener.onUserSuccess or onUserFailed, not in the reply.
     */
    void getUserInfo(IUserInfoListener listener) throws android.os.RemoteException;

    void signOut() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IUserService {
        private static final java.lang.String DESCRIPTOR = "com.norletor.userservice.IUserService";

        /**
         * Five codes numbered from FIRST_CALL_TRANSACTION in declaration order; signOut, for
         * example, is FIRST_CALL_TRANSACTION + 4. The Proxy sends by these codes and the Stub
         * dispatches by them, so both ends must share the same order.
         */
        static final int TRANSACTION_getUserEntitlement = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getEntitlementCached = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addUserEntitlementListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getUserInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_signOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IUserService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Only a local object of this exact interface is returned unwrapped, and calls on it
            // skip parcelling.
            if (((iin != null) && (iin instanceof IUserService))) {
                return ((IUserService) iin);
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
                case TRANSACTION_getUserEntitlement: {
                    // The token check comes before any read, so a mismatched parcel throws before
                    // its listener is unparcelled.
                    data.enforceInterface(descriptor);
                    // asInterface wraps the received binder in the listener's Proxy, so the
                    // service's later callbacks go one-way back to the client.
                    IUserEntitlementListener _arg0 = IUserEntitlementListener.Stub.asInterface(data.readStrongBinder());
                    // The long is read after the binder, matching the order the Proxy writes them.
                    long _arg1 = data.readLong();
                    this.getUserEntitlement(_arg0, _arg1);
                    // writeNoException marks success; the Proxy's readException consumes the
                    // marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEntitlementCached: {
                    data.enforceInterface(descriptor);
                    IUserEntitlementListener _arg0 = IUserEntitlementListener.Stub.asInterface(data.readStrongBinder());
                    long _arg1 = data.readLong();
                    this.getEntitlementCached(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addUserEntitlementListener: {
                    data.enforceInterface(descriptor);
                    // A null binder gives a null listener, which is passed on unchanged.
                    IUserEntitlementListener _arg0 = IUserEntitlementListener.Stub.asInterface(data.readStrongBinder());
                    this.addUserEntitlementListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    data.enforceInterface(descriptor);
                    IUserInfoListener _arg0 = IUserInfoListener.Stub.asInterface(data.readStrongBinder());
                    // The user-info listener's binder is wrapped the same way, in
                    // IUserInfoListener's Proxy.
                    this.getUserInfo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_signOut: {
                    data.enforceInterface(descriptor);
                    // signOut reads nothing beyond the token.
                    this.signOut();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside the five fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUserService {
            /**
             * The service's binder; every call on this Proxy is sent through it.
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

            @Override
            public void getUserEntitlement(IUserEntitlementListener listener, long timeoutMillis) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // The reply parcel carries only the exception marker, never the entitlement.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub turns back into a
                    // null listener.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    _data.writeLong(timeoutMillis);
                    // Flags 0 make this a blocking call: transact returns only after onTransact
                    // has run on the service's side.
                    mRemote.transact(Stub.TRANSACTION_getUserEntitlement, _data, _reply, 0);
                    // readException rethrows here an exception that the service reported in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getEntitlementCached(IUserEntitlementListener listener, long timeoutMillis) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    // The timeout follows the binder, the order the Stub reads them in.
                    _data.writeLong(timeoutMillis);
                    mRemote.transact(Stub.TRANSACTION_getEntitlementCached, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addUserEntitlementListener(IUserEntitlementListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    // Blocks like the other calls, until the stub has handled the listener.
                    mRemote.transact(Stub.TRANSACTION_addUserEntitlementListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getUserInfo(IUserInfoListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    // Blocks until getUserInfo has returned on the service's side, while the data
                    // itself comes later through the listener.
                    mRemote.transact(Stub.TRANSACTION_getUserInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void signOut() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // Even with no arguments, a reply parcel is obtained so that the exception marker
                // can be read.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until signOut has returned on the service's side.
                    mRemote.transact(Stub.TRANSACTION_signOut, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
