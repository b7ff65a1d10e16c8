/*
 * Delivers a SettingsMessage to a listener across Binder. A sender wraps the listener's binder
 * with Stub.asInterface and calls onChanged on the Proxy. The Proxy writes the interface token, a
 * presence flag and the message into a Parcel and sends it under TRANSACTION_onChanged. In the
 * listener's process, Stub.onTransact checks the token, rebuilds the message and calls the
 * concrete onChanged. Both ends must write and read the fields in the same order.
 */
package android.os;

/**
 * Listener that the board's settings service calls back; calls are one-way.
 */
public interface IOnSettingChangedListener extends android.os.IInterface {

    void onChanged(SettingsMessage msg) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IOnSettingChangedListener {
        private static final java.lang.String DESCRIPTOR = "android.os.IOnSettingChangedListener";

        /**
         * Both Proxy and onTransact dispatch on this code, so the two ends must agree on it.
         */
        static final int TRANSACTION_onChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object itself, so calls in the same process skip parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IOnSettingChangedListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IOnSettingChangedListener))) {
                return ((IOnSettingChangedListener) iin);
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
                case TRANSACTION_onChanged: {
                    // Reads and checks the token that Proxy wrote with writeInterfaceToken; a
                    // mismatch throws before the message is read.
                    data.enforceInterface(descriptor);
                    SettingsMessage _arg0;
                    // Zero marks a null message; any other value means a SettingsMessage body
                    // follows, matching the 1 or 0 that Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = SettingsMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onChanged(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IOnSettingChangedListener {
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
            public void onChanged(SettingsMessage msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply returns without waiting for the listener, so
                    // nothing the listener throws comes back to this caller.
                    mRemote.transact(Stub.TRANSACTION_onChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // recycle in finally returns the Parcel to the pool even if writeToParcel or
                    // transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
