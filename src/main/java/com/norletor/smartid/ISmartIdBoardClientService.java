/*
 * Binder interface to the board client service: Proxy sends each call as a synchronous transaction
 * and waits for the reply, and Stub on the service side reads the arguments, runs the method and
 * writes a no-exception marker. Methods that take an IAsyncListener get their string result or
 * error text through that listener's one-way callbacks rather than the reply. resetAccount and
 * invalidateAndDeleteAccount carry no arguments and report nothing but success or an exception.
 * getDebugDisplayProperties is the only call that returns data directly, as a Bundle in the reply.
 */
package com.norletor.smartid;

import android.os.Bundle;

/**
 * Binder interface of SmartIdBoardClientService: the board account's tokens and keys.
 */
public interface ISmartIdBoardClientService extends android.os.IInterface {

    /**
     * The old token is written with writeString, so null is carried as null; the outcome comes
     * through the listener.
     */
    void refreshAccessToken(String oldAccessToken, IAsyncListener binder) throws android.os.RemoteException;

    void getAccessToken(IAsyncListener binder) throws android.os.RemoteException;

    void resetAccount() throws android.os.RemoteException;

    void getAccountId(IAsyncListener binder) throws android.os.RemoteException;

    void getKId(IAsyncListener binder) throws android.os.RemoteException;

    void getPrivateKey(IAsyncListener binder) throws android.os.RemoteException;

    /**
     * The only method whose result travels in the reply, as a Bundle that may be null.
     */
    Bundle getDebugDisplayProperties() throws android.os.RemoteException;

    void deleteAccount(IAsyncListener binder) throws android.os.RemoteException;

    void invalidateAndDeleteAccount() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISmartIdBoardClientService {
        /**
         * Interface token written by Proxy, checked by every enforceInterface call and used for
         * the local lookup in asInterface; both ends need the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.norletor.smartid.ISmartIdBoardClientService";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position in the list, 0 to 8;
         * reordering or inserting a method changes the code a peer's call lands on, so both ends
         * must use the same order.
         */
        static final int TRANSACTION_refreshAccessToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getAccessToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_resetAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAccountId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getKId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getPrivateKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getDebugDisplayProperties = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_deleteAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_invalidateAndDeleteAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);

        public Stub() {
            // Registers this object so asInterface in the same process returns it directly and
            // calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISmartIdBoardClientService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmartIdBoardClientService))) {
                return ((ISmartIdBoardClientService) iin);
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
                    // Reports the descriptor to a peer asking which interface this binder
                    // implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_refreshAccessToken: {
                    // Every case starts by rejecting, with a SecurityException, a parcel whose
                    // interface token is not DESCRIPTOR, before reading arguments.
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    // Arguments are read in the order Proxy wrote them: the old token string
                    // first, then the listener binder, wrapped as an IAsyncListener Proxy or null
                    // when none was sent.
                    IAsyncListener _arg1 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.refreshAccessToken(_arg0, _arg1);
                    // Written only after the method returns normally; Proxy's readException
                    // consumes this marker before anything else in the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccessToken: {
                    data.enforceInterface(descriptor);
                    IAsyncListener _arg0 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.getAccessToken(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetAccount: {
                    data.enforceInterface(descriptor);
                    // No arguments are read, so the parcel holds only the interface token.
                    this.resetAccount();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccountId: {
                    data.enforceInterface(descriptor);
                    IAsyncListener _arg0 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.getAccountId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getKId: {
                    data.enforceInterface(descriptor);
                    IAsyncListener _arg0 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    // Same pattern as getAccountId: read the listener, run the method, then write
                    // the marker.
                    this.getKId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPrivateKey: {
                    data.enforceInterface(descriptor);
                    IAsyncListener _arg0 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.getPrivateKey(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDebugDisplayProperties: {
                    data.enforceInterface(descriptor);
                    Bundle _result = this.getDebugDisplayProperties();
                    reply.writeNoException();
                    // A null Bundle is written as a 0 flag alone, a non-null one as 1 followed by
                    // its contents; Proxy reads the same flag before building the Bundle.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the write as a return value rather
                        // than an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_deleteAccount: {
                    data.enforceInterface(descriptor);
                    IAsyncListener _arg0 = IAsyncListener.Stub.asInterface(data.readStrongBinder());
                    this.deleteAccount(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invalidateAndDeleteAccount: {
                    data.enforceInterface(descriptor);
                    this.invalidateAndDeleteAccount();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to the Binder default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISmartIdBoardClientService {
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
            public void refreshAccessToken(String oldAccessToken, IAsyncListener binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // A reply parcel is needed because these calls are synchronous and the reply
                // carries at least the exception marker.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oldAccessToken);
                    _data.writeStrongBinder(((binder != null)) ? (binder.asBinder()) : (null));
                    // Flags 0 makes transact block until the service's onTransact has finished;
                    // any refreshed value comes back through the listener, not the reply.
                    mRemote.transact(Stub.TRANSACTION_refreshAccessToken, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it just
                    // consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getAccessToken(IAsyncListener binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((binder != null)) ? (binder.asBinder()) : (null));
                    // Returns once the service method has run; the access token or error text is
                    // delivered separately to the listener.
                    mRemote.transact(Stub.TRANSACTION_getAccessToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetAccount() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetAccount, _data, _reply, 0);
                    // Nothing but the exception marker comes back, so success is only the absence
                    // of an exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getAccountId(IAsyncListener binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((binder != null)) ? (binder.asBinder()) : (null));
                    // A null listener is sent as a null binder and arrives on the service side as
                    // null.
                    mRemote.transact(Stub.TRANSACTION_getAccountId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getKId(IAsyncListener binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((binder != null)) ? (binder.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_getKId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getPrivateKey(IAsyncListener binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((binder != null)) ? (binder.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_getPrivateKey, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getDebugDisplayProperties() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDebugDisplayProperties, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors Stub's encoding: 0 means a null Bundle, anything else means its
                    // contents follow.
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after the finally block; the Bundle was already read out before its
                // reply parcel was recycled.
                return _result;
            }

            @Override
            public void deleteAccount(IAsyncListener binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((binder != null)) ? (binder.asBinder()) : (null));
                    // Synchronous like the other calls: it waits for the service method, while the
                    // outcome is reported through the listener.
                    mRemote.transact(Stub.TRANSACTION_deleteAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void invalidateAndDeleteAccount() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_invalidateAndDeleteAccount, _data, _reply, 0);
                    // Any exception the service wrote into the reply is rethrown here; with no
                    // listener, that is the only failure the caller sees.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
