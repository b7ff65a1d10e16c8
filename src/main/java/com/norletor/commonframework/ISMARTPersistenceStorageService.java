/*
 * Exposes a board service's stored settings to other processes over Binder: a cache refresh, the
 * module type, an update channel that can be read and set, and a row of enable flags. Clients wrap
 * the service's IBinder with Stub.asInterface. From another process they call through Proxy, which
 * writes the token and any int argument, sends the method's code and reads the reply. On the
 * server, Stub.onTransact checks the token, calls the implementation, and writes an exception
 * header followed by the value. Booleans cross as ints, and the module type as a flagged
 * Parcelable.
 */
package com.norletor.commonframework;

/**
 * Binder interface of the board's persistent storage ("SMARTPersistenceStorageService"): module type,
 * update channel and the radios and ports that the board allows.
 */
public interface ISMARTPersistenceStorageService extends android.os.IInterface {

    boolean refreshCache() throws android.os.RemoteException;

    ModuleType getModuleType() throws android.os.RemoteException;

    int getSystemUpdateChannelId() throws android.os.RemoteException;

    boolean setSystemUpdateChannelId(int channelId) throws android.os.RemoteException;

    boolean isIqDisabled() throws android.os.RemoteException;

    boolean isUsbMassStorageEnabled() throws android.os.RemoteException;

    boolean isBluetoothRadioEnabled() throws android.os.RemoteException;

    boolean isWifiRadioEnabled() throws android.os.RemoteException;

    boolean isEthernetEnabled() throws android.os.RemoteException;

    boolean isMicArrayEnabled() throws android.os.RemoteException;

    boolean isNfcEnabled() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTPersistenceStorageService {
        /**
         * Must be identical in client and server builds, because enforceInterface rejects any call
         * whose token differs.
         */
        private static final java.lang.String DESCRIPTOR = "com.norletor.commonframework.ISMARTPersistenceStorageService";

        /**
         * Codes follow the interface's method order, from +0 to +10. Inserting a method shifts
         * every later code, so client and server must be built from the same list.
         */
        static final int TRANSACTION_refreshCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getModuleType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSystemUpdateChannelId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setSystemUpdateChannelId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isIqDisabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isUsbMassStorageEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isBluetoothRadioEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isWifiRadioEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isEthernetEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_isMicArrayEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_isNfcEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        public Stub() {
            // Registering here lets queryLocalInterface find this object, so callers in the same
            // process skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTPersistenceStorageService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTPersistenceStorageService))) {
                return ((ISMARTPersistenceStorageService) iin);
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
                    // Answers the descriptor query that the framework's interface check sends.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_refreshCache: {
                    // Every case begins with this token check, which throws SecurityException on a
                    // mismatch before the implementation is called.
                    data.enforceInterface(descriptor);
                    boolean _result = this.refreshCache();
                    reply.writeNoException();
                    // A boolean crosses as an int, true as 1 and false as 0, and Proxy turns any
                    // non-zero int back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getModuleType: {
                    data.enforceInterface(descriptor);
                    ModuleType _result = this.getModuleType();
                    reply.writeNoException();
                    // The flag ahead of the ModuleType lets a null result reach the client as
                    // null; 1 means a ModuleType follows.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Written in ModuleType's own writeToParcel layout, which
                        // ModuleType.CREATOR on the client must read back field for field.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSystemUpdateChannelId: {
                    data.enforceInterface(descriptor);
                    // The channel id is passed through as a raw int, with no range check on either
                    // side of this interface.
                    int _result = this.getSystemUpdateChannelId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setSystemUpdateChannelId: {
                    data.enforceInterface(descriptor);
                    // The only argument this service reads: the int that Proxy wrote right after
                    // the token.
                    int _arg0 = data.readInt();
                    // The implementation's boolean is passed back unchanged, and nothing here
                    // gives true or false a further meaning.
                    boolean _result = this.setSystemUpdateChannelId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isIqDisabled: {
                    data.enforceInterface(descriptor);
                    // This case and the flag cases after it share one shape: check the token, call
                    // the implementation, write the header, then write the boolean as 1 or 0.
                    boolean _result = this.isIqDisabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isUsbMassStorageEnabled: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isUsbMassStorageEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isBluetoothRadioEnabled: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isBluetoothRadioEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isWifiRadioEnabled: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isWifiRadioEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isEthernetEnabled: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isEthernetEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isMicArrayEnabled: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isMicArrayEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isNfcEnabled: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isNfcEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Codes outside this table go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTPersistenceStorageService {
            /**
             * The remote binder that every call goes through; the Proxy keeps no other state.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; it returns the token that this Proxy writes at the start
             * of each call.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean refreshCache() throws android.os.RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once, which the
                // finally block below does on every path.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks the calling thread until the server has run refreshCache and replied.
                    mRemote.transact(Stub.TRANSACTION_refreshCache, _data, _reply, 0);
                    // Turns an exception the server wrote into the reply back into a thrown
                    // exception here, before the result is read.
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 that onTransact writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ModuleType getModuleType() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ModuleType _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getModuleType, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the server's flag: 0 gives null, and any other value makes
                    // ModuleType.CREATOR read the object that follows.
                    if ((0 != _reply.readInt())) {
                        _result = ModuleType.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSystemUpdateChannelId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, and the reply holds only the header and the
                    // channel id.
                    mRemote.transact(Stub.TRANSACTION_getSystemUpdateChannelId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setSystemUpdateChannelId(int channelId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The new channel id goes right after the token, where onTransact reads its
                    // single argument.
                    _data.writeInt(channelId);
                    mRemote.transact(Stub.TRANSACTION_setSystemUpdateChannelId, _data, _reply, 0);
                    _reply.readException();
                    // Returns whatever boolean the server's setSystemUpdateChannelId produced,
                    // with 0 read as false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isIqDisabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Like every flag getter below, this sends only the token, waits for the
                    // reply, checks for an exception and reads 1 or 0 as a boolean.
                    mRemote.transact(Stub.TRANSACTION_isIqDisabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isUsbMassStorageEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A RemoteException here means the call did not complete, not that the flag is
                    // false, so callers must handle the two cases separately.
                    mRemote.transact(Stub.TRANSACTION_isUsbMassStorageEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isBluetoothRadioEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each flag costs its own blocking round trip; reading all of them makes one
                    // transaction per flag, with no batching.
                    mRemote.transact(Stub.TRANSACTION_isBluetoothRadioEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isWifiRadioEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing is cached on this side, so every call asks the service again and can
                    // return a different answer from the last one.
                    mRemote.transact(Stub.TRANSACTION_isWifiRadioEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isEthernetEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reply is read in the order onTransact wrote it: exception header first,
                    // then the int.
                    mRemote.transact(Stub.TRANSACTION_isEthernetEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isMicArrayEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // If the server's process has died, transact throws and the finally block
                    // still recycles both parcels.
                    mRemote.transact(Stub.TRANSACTION_isMicArrayEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isNfcEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The last code in the table, FIRST_CALL_TRANSACTION + 10; Proxy and Stub must
                    // both use this value for the call to reach isNfcEnabled.
                    mRemote.transact(Stub.TRANSACTION_isNfcEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
