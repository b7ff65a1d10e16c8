/*
 * Defines a Binder interface with a single one-way call, touchReceived, which carries no arguments
 * and expects no reply. A caller obtains the interface through Stub.asInterface. In the same
 * process that returns the Stub object itself, so the call is direct; across processes it wraps
 * the IBinder in a Proxy that sends transaction code 1. The receiving Stub's onTransact checks the
 * interface token and then calls touchReceived. If transact reports that the call was not handled,
 * Proxy hands it to a process-wide default implementation, which can be registered at most once.
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdleCallback extends IInterface {
    public void touchReceived() throws RemoteException;

    public static abstract class Stub extends Binder implements IIdleCallback {
        /**
         * onTransact compares the code against a literal 1 rather than this constant, so changing
         * one means changing both.
         */
        static final int TRANSACTION_touchReceived = 1;

        private static final String DESCRIPTOR = "android.view.IIdleCallback";

        public Stub() {
            // Registering with DESCRIPTOR lets queryLocalInterface in asInterface find this object
            // without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local Stub comes back as itself, and any other binder gets a
         * new Proxy on each call.
         */
        public static IIdleCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IIdleCallback)) {
                return (IIdleCallback) iin;
            }
            return new IIdleCallback.Stub.Proxy(obj);
        }

        public static IIdleCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IIdleCallback impl) {
            // Only the first non-null implementation is stored, later calls return false, and
            // nothing here clears it.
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
            // INTERFACE_TRANSACTION replies with the descriptor, and any code other than 1 is
            // passed to Binder's default handling.
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // This rejects a parcel whose token does not match the one that Proxy writes with
            // writeInterfaceToken.
            data.enforceInterface(DESCRIPTOR);
            touchReceived();
            return true;
        }

        private static class Proxy implements IIdleCallback {
            /**
             * A single static field is shared by all proxies, and it is read through
             * Stub.getDefaultImpl.
             */
            public static IIdleCallback sDefaultImpl;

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

            public void touchReceived() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY the reply parcel is null and the sender does not wait; a
                    // false return goes to the default implementation if one is set, and otherwise
                    // the call is dropped.
                    if (mRemote.transact(TRANSACTION_touchReceived, _data, null, FLAG_ONEWAY)
                            || (getDefaultImpl() == null)) {
                        return;
                    }
                    getDefaultImpl().touchReceived();
                    return;
                } finally {
                    // The parcel goes back to the pool on every path, including the return to the
                    // default implementation.
                    _data.recycle();
                }
            }
        }

    }

    public static class Default implements IIdleCallback {
        public IBinder asBinder() {
            return null;
        }

        public void touchReceived() throws RemoteException {
        }
    }
}
