/*
 * Defines a Binder interface with one one-way call, onInputEvent, which sends an InputEvent that
 * may be null together with a display id. Stub.asInterface returns the object directly inside its
 * own process and wraps a remote binder in a Proxy otherwise. Proxy writes the interface token,
 * then a presence int (1 for an event, 0 for null), then the event's own parcel data when present,
 * then the display id. Stub.onTransact reads these fields back in exactly that order and calls
 * onInputEvent. A transact that is not handled falls back to a default implementation registered
 * once through setDefaultImpl.
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISMARTInputReceiver extends IInterface {
    public void onInputEvent(InputEvent event, int displayId) throws RemoteException;

    public static abstract class Stub extends Binder implements ISMARTInputReceiver {
        /**
         * Code 1 is also tested as a literal in onTransact, so the two must stay equal.
         */
        static final int TRANSACTION_onInputEvent = 1;

        private static final String DESCRIPTOR = "android.view.ISMARTInputReceiver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a same-process Stub is returned as itself, and every other
         * binder is wrapped in a new Proxy.
         */
        public static ISMARTInputReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ISMARTInputReceiver)) {
                return (ISMARTInputReceiver) iin;
            }
            return new ISMARTInputReceiver.Stub.Proxy(obj);
        }

        public static ISMARTInputReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISMARTInputReceiver impl) {
            // The first non-null implementation wins, and any later call leaves it in place and
            // returns false.
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION replies with the descriptor, and any other unknown code goes
            // to Binder's handling.
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);

            InputEvent _arg0;
            // This presence flag mirrors the Proxy: 0 yields a null event, and any nonzero value
            // makes the receiver read an event through InputEvent.CREATOR.
            if (data.readInt() != 0) {
                _arg0 = InputEvent.CREATOR.createFromParcel(data);
            } else {
                _arg0 = null;
            }

            // The display id follows the event data, so reordering the writes in Proxy would make
            // this read the wrong bytes.
            int _arg1 = data.readInt();
            onInputEvent(_arg0, _arg1);
            return true;
        }

        private static class Proxy implements ISMARTInputReceiver {
            /**
             * One static fallback is shared by every proxy in the process.
             */
            public static ISMARTInputReceiver sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onInputEvent(InputEvent event, int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        // Writing 1 before the event, and 0 in the other branch, lets the receiver
                        // tell a null event from a real one.
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(displayId);
                    // The one-way call has no reply parcel, and a false return uses the default
                    // implementation if one is set.
                    if (mRemote.transact(TRANSACTION_onInputEvent, _data, null, FLAG_ONEWAY)
                            || (getDefaultImpl() == null)) {
                        return;
                    }
                    getDefaultImpl().onInputEvent(event, displayId);
                    return;
                } finally {
                    _data.recycle();
                }
            }
        }

    }

    /**
     * This no-op implementation discards every event, and its asBinder returns null.
     */
    public static class Default implements ISMARTInputReceiver {
        public IBinder asBinder() {
            return null;
        }

        public void onInputEvent(InputEvent event, int displayId) throws RemoteException {
        }
    }
}
