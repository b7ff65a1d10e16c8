/*
 * Lets a client read and change settings through Binder and subscribe to changes. The service's
 * binder is wrapped by Stub.asInterface, and each Proxy method parcels its arguments and makes a
 * blocking transact with a numbered code. The receiving Stub.onTransact decodes the same layout
 * and calls the implementation. SettingsMessage values travel with an int presence marker, so null
 * survives the trip. Listeners travel as binders: the service side receives a Proxy it can call
 * back through, or the listener itself when both live in one process.
 */
package android.os;

/**
 * Binder interface of the board's settings service ("SMARTSettingsBSqService"): device type and
 * options as SettingsMessages, with change listeners.
 */
public interface ISMARTSettingsBSqService extends android.os.IInterface {

    String getDeviceType() throws android.os.RemoteException;

    boolean isBSq() throws android.os.RemoteException;

    SettingsMessage getOption(String key) throws android.os.RemoteException;

    void setOption(SettingsMessage msg) throws android.os.RemoteException;

    void registerListener(IOnSettingChangedListener listener) throws android.os.RemoteException;

    void unregisterListener(IOnSettingChangedListener listener) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTSettingsBSqService {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTSettingsBSqService";

        /**
         * Each code is fixed by its position after FIRST_CALL_TRANSACTION, and both sides must use
         * the same ordering.
         */
        static final int TRANSACTION_getDeviceType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isBSq = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getOption = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setOption = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Attaching under DESCRIPTOR lets same-process callers skip parceling through
            // asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTSettingsBSqService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // The result is non-null only when the binder is a local object that attached this
            // descriptor. Remote binders fall through to a new Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTSettingsBSqService))) {
                return ((ISMARTSettingsBSqService) iin);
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
                // The descriptor query is answered without enforceInterface, because the caller is
                // asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getDeviceType: {
                    data.enforceInterface(descriptor);
                    String _result = this.getDeviceType();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isBSq: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isBSq();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getOption: {
                    // The key is read after the token check, in the single position where
                    // getOption writes it.
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    SettingsMessage _result = this.getOption(_arg0);
                    reply.writeNoException();
                    // An absent option is sent as 0 with no body. The Proxy's getOption then
                    // returns null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOption: {
                    data.enforceInterface(descriptor);
                    SettingsMessage _arg0;
                    // A 0 marker means setOption was called with null, and the implementation
                    // receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = SettingsMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setOption(_arg0);
                    // Although setOption returns nothing, a reply header is still written, so the
                    // caller's readException learns whether the implementation threw.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(descriptor);
                    // asInterface wraps a remote listener in a new Proxy on every call. So a
                    // listener registered and later unregistered arrives as two different objects,
                    // and matching must compare asBinder() results. A null binder arrives as a
                    // null listener.
                    IOnSettingChangedListener _arg0 = IOnSettingChangedListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(descriptor);
                    // This is decoded the same way as registration, so the implementation gets a
                    // different wrapper object for the same remote listener.
                    IOnSettingChangedListener _arg0 = IOnSettingChangedListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside this interface go to the Binder base class.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTSettingsBSqService {
            private android.os.IBinder mRemote;

            /**
             * Every call goes through this stored binder. The Proxy keeps no other state.
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returned locally without contacting the service.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getDeviceType() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 means the call blocks until the service has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getDeviceType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isBSq() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isBSq, _data, _reply, 0);
                    _reply.readException();
                    // A non-zero int reads as true, matching the Stub's 1/0 encoding.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SettingsMessage getOption(String key) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SettingsMessage _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getOption, _data, _reply, 0);
                    _reply.readException();
                    // This mirrors the Stub's marker: 0 means no option and yields null, anything
                    // else means a SettingsMessage follows in the reply.
                    if ((0 != _reply.readInt())) {
                        _result = SettingsMessage.CREATOR.createFromParcel(_reply);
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
            public void setOption(SettingsMessage msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence marker must precede the body, because the Stub reads the int
                    // first to decide whether to build a SettingsMessage.
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setOption, _data, _reply, 0);
                    // The call waits for the reply even though nothing is returned, so exceptions
                    // thrown by the service's setOption surface here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(IOnSettingChangedListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The listener is sent as its binder so the service can call back into this
                    // process. A null listener becomes a null binder, which the Stub turns back
                    // into null.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(IOnSettingChangedListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    // Waiting for the reply means that once this method returns without throwing,
                    // the service has already handled the unregistration.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
