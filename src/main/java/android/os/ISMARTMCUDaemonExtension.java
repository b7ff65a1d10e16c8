/*
 * Defines the Binder calls of an MCU daemon extension: reading and setting display power, and
 * reading or replacing two string lists used for wake-lock redirection. Stub.asInterface gives
 * callers a Proxy that writes each call into a parcel, blocks on transact, rethrows any exception
 * the service recorded, and reads the result. The service's Stub.onTransact reads the same fields
 * in the same order and calls the implementation. getWakelockRedirectPackages returns its lists
 * through out-parameters: the service fills two fresh lists, writes them after the boolean result,
 * and the Proxy copies them into the caller's lists. Every method returns a boolean that travels
 * as the int 1 or 0.
 */
package android.os;

import java.util.List;

/**
 * Binder interface of the board's MCU daemon ("SMARTMCUDaemonExtension"): display power and
 * wake-lock redirection. getWakelockRedirectPackages fills the two lists it is given.
 */
public interface ISMARTMCUDaemonExtension extends android.os.IInterface {

    boolean isDisplayOn() throws android.os.RemoteException;

    boolean setDisplayOn(boolean isOn, String pkg) throws android.os.RemoteException;

    /**
     * Both lists are out-parameters. Their contents are never sent; they are overwritten with the
     * service's values, so they must be non-null lists the caller can modify.
     */
    boolean getWakelockRedirectPackages(List<String> pkgPrefixes, List<String> pkgList) throws android.os.RemoteException;

    /**
     * mode is sent as a plain int with no range check on either side. The two lists are input
     * only.
     */
    boolean setWakelockRedirectPackages(int mode, List<String> pkgPrefixes, List<String> pkgList) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTMCUDaemonExtension {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTMCUDaemonExtension";

        /**
         * The codes are offsets 0 to 3 from FIRST_CALL_TRANSACTION. Proxy and onTransact must use
         * the same values.
         */
        static final int TRANSACTION_isDisplayOn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setDisplayOn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getWakelockRedirectPackages = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setWakelockRedirectPackages = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTMCUDaemonExtension asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTMCUDaemonExtension))) {
                return ((ISMARTMCUDaemonExtension) iin);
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
                case TRANSACTION_isDisplayOn: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isDisplayOn();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setDisplayOn: {
                    data.enforceInterface(descriptor);
                    // The flag written by Proxy is 1 or 0, and any nonzero value reads as true.
                    boolean _arg0 = (0 != data.readInt());
                    String _arg1 = data.readString();
                    boolean _result = this.setDisplayOn(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getWakelockRedirectPackages: {
                    data.enforceInterface(descriptor);
                    // The caller's lists never arrive here. The implementation fills these new
                    // empty lists, and their contents are copied back in the reply.
                    List<String> _arg0 = new java.util.ArrayList<String>();
                    List<String> _arg1 = new java.util.ArrayList<String>();
                    boolean _result = this.getWakelockRedirectPackages(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    // The reply order is the exception header, the result, the prefixes and then
                    // the package list. Proxy reads them in exactly this order.
                    reply.writeStringList(_arg0);
                    reply.writeStringList(_arg1);
                    return true;
                }
                case TRANSACTION_setWakelockRedirectPackages: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // createStringArrayList returns null when the caller sent a null list, so the
                    // implementation can receive null for either list.
                    List<String> _arg1 = data.createStringArrayList();
                    List<String> _arg2 = data.createStringArrayList();
                    boolean _result = this.setWakelockRedirectPackages(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTMCUDaemonExtension {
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
            public boolean isDisplayOn() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isDisplayOn, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero reply int means the display is on. For example, 1 gives true and 0
                    // gives false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setDisplayOn(boolean isOn, String pkg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // isOn is sent as 1 or 0, and onTransact turns any nonzero value back into
                    // true.
                    _data.writeInt(((isOn) ? (1) : (0)));
                    _data.writeString(pkg);
                    mRemote.transact(Stub.TRANSACTION_setDisplayOn, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getWakelockRedirectPackages(List<String> pkgPrefixes, List<String> pkgList) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWakelockRedirectPackages, _data, _reply, 0);
                    _reply.readException();
                    // The result is read before the lists, because onTransact wrote it first.
                    _result = (0 != _reply.readInt());
                    // readStringList makes the caller's list match the reply. It overwrites
                    // existing entries and then adds or removes entries until the sizes agree. For
                    // example, a caller list of three entries becomes one of two entries when the
                    // service returned two.
                    _reply.readStringList(pkgPrefixes);
                    _reply.readStringList(pkgList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setWakelockRedirectPackages(int mode, List<String> pkgPrefixes, List<String> pkgList) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    // writeStringList writes a count followed by each string. A null list is
                    // written so that createStringArrayList yields null on the service side.
                    _data.writeStringList(pkgPrefixes);
                    _data.writeStringList(pkgList);
                    mRemote.transact(Stub.TRANSACTION_setWakelockRedirectPackages, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The boolean comes from the service's implementation, after both parcels have
                // been recycled.
                return _result;
            }
        }
    }
}
