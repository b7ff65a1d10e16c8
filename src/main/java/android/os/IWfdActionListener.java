/*
 * Defines a one-way callback that delivers two ints, passed as state and reason, to a listener. A
 * listener subclasses Stub and implements onStateUpdate. A notifier wraps the listener's binder
 * with asInterface and gets either the Stub itself or a Proxy that sends both ints without waiting
 * for a reply. Default ignores every update.
 */
package android.os;

public interface IWfdActionListener extends IInterface {

    void onStateUpdate(int arg1, int arg2) throws RemoteException;

    public abstract class Stub extends Binder implements IWfdActionListener {

        /**
         * Code shared by Proxy.onStateUpdate and onTransact, so both sides must use this constant.
         */
        static final int TRANSACTION_onStateUpdate = ((int) 16777215 & IBinder.FIRST_CALL_TRANSACTION);

        private static final java.lang.String DESCRIPTOR = "android.os.IWfdActionListener";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly inside its
            // own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWfdActionListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null)) && (iface instanceof IWfdActionListener)) {
                return (IWfdActionListener) iface;
            }
            return new Proxy(obj);
        }

        /**
         * Only the first non-null implementation is kept, and later calls return false.
         */
        public static boolean setDefaultImpl(IWfdActionListener impl) {
            if(Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IWfdActionListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            final String descriptor = DESCRIPTOR;

            switch (transactionCode) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;

                case TRANSACTION_onStateUpdate:
                    // Stops a parcel with a mismatched interface token before anything is read.
                    data.enforceInterface(descriptor);
                    // The ints are read in the order Proxy.onStateUpdate writes them: state first,
                    // then reason.
                    int state = data.readInt();
                    int reason = data.readInt();

                    this.onStateUpdate(state, reason);
                    // No reply is written, which matches the one-way send where the caller passes
                    // a null reply parcel.
                    return true;

                default:
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        private static class Proxy implements IWfdActionListener {
            private IBinder mRemote;
            public static IWfdActionListener sDefaultImpl;

            Proxy(IBinder remote) {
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
            public void onStateUpdate(int state, int reason) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeInt(reason);
                    // FLAG_ONEWAY makes transact return without waiting for the listener to run,
                    // so no reply parcel is needed.
                    boolean _status = mRemote.transact(TRANSACTION_onStateUpdate, _data, null, FLAG_ONEWAY);
                    // On a false status, the registered default implementation, if there is one,
                    // receives the same update.
                    if(!_status && IWfdActionListener.Stub.getDefaultImpl() != null) {
                        IWfdActionListener.Stub.getDefaultImpl().onStateUpdate(state, reason);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public class Default implements IWfdActionListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onStateUpdate(int state, int reason) throws RemoteException {
        }
    }
}
