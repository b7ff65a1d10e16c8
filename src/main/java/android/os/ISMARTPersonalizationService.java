/*
 * Lets a client call the personalization service through Binder, whether the service runs in its
 * own process or another. Stub.asInterface turns the service's binder into either the local Stub
 * subclass or a Proxy. Each Proxy method writes the interface token and its arguments into a
 * parcel and makes a blocking transact with a numbered code. The receiving Stub.onTransact reads
 * the arguments back in the same order, calls the implementation, and writes an exception header
 * followed by the result. Both sides must agree on the codes, the argument order and the
 * encodings: nullable Bundles carry an int 1/0 presence marker, and booleans travel as ints.
 */
package android.os;

/**
 * Binder interface of the board's personalization service ("SMARTPersonalizationService"): board
 * users, sign-in and sign-out. Results are SMARTPersonalizationResult codes.
 */
public interface ISMARTPersonalizationService extends android.os.IInterface {

    int createUser(String userName, String password) throws android.os.RemoteException;

    /**
     * delayPrivacyPopUpParams may be null; the Proxy encodes it with a presence marker, so the
     * implementation receives null rather than an empty Bundle.
     */
    int login(String userName, String password, Bundle delayPrivacyPopUpParams) throws android.os.RemoteException;

    int logout() throws android.os.RemoteException;

    Bundle getUserOptions() throws android.os.RemoteException;

    boolean userExists(String userName) throws android.os.RemoteException;

    boolean needLogout() throws android.os.RemoteException;

    boolean needUserRecycle() throws android.os.RemoteException;

    String getRecyclebleUserName() throws android.os.RemoteException;

    int removeUser(String userName) throws android.os.RemoteException;

    String getCurrentUserName() throws android.os.RemoteException;

    boolean userIsValid(String userName, String password) throws android.os.RemoteException;

    /**
     * The long crosses the boundary unchanged through writeLong/readLong. The unit is whatever the
     * implementation returns.
     */
    long getUserLastLoggedInTime(String userName) throws android.os.RemoteException;

    boolean cancelPendingAutoLogin() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTPersonalizationService {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTPersonalizationService";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, so inserting or reordering
         * entries shifts every later code. Proxy and Stub built from different orderings would
         * then call the wrong method.
         */
        static final int TRANSACTION_createUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_login = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getUserOptions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_userExists = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_needLogout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_needUserRecycle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getRecyclebleUserName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_removeUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getCurrentUserName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_userIsValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getUserLastLoggedInTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_cancelPendingAutoLogin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTPersonalizationService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // This lookup is non-null only for a binder that lives in this process and has
            // attached an interface under the same descriptor. A remote binder yields null and so
            // is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTPersonalizationService))) {
                return ((ISMARTPersonalizationService) iin);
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
                // Answers the framework's descriptor query without checking an interface token,
                // since the caller may not yet know which interface it holds.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_createUser: {
                    // This check reads and verifies the token written by writeInterfaceToken, and
                    // it throws SecurityException on a mismatch. It must come before any argument
                    // reads, because the token sits first in the parcel.
                    data.enforceInterface(descriptor);
                    // Arguments are read in the exact order the Proxy wrote them: userName first,
                    // then password. Swapping the reads would silently swap the values.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.createUser(_arg0, _arg1);
                    // The no-exception header goes before the result because the Proxy calls
                    // readException before reading the int. If the implementation throws, the
                    // Binder base class writes an exception header instead and no result follows.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Bundle _arg2;
                    // The int marker written by the Proxy comes first. A 0 means the caller passed
                    // null, and nothing more is read for this argument. Any non-zero value means
                    // Bundle data follows.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    int _result = this.login(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(descriptor);
                    int _result = this.logout();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getUserOptions: {
                    data.enforceInterface(descriptor);
                    Bundle _result = this.getUserOptions();
                    reply.writeNoException();
                    // A null Bundle is sent as a single 0. A present Bundle is sent as 1 followed
                    // by its contents, which matches the marker check in the Proxy's
                    // getUserOptions.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle it is being written as a
                        // call's result rather than as an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_userExists: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    boolean _result = this.userExists(_arg0);
                    reply.writeNoException();
                    // true becomes 1 and false becomes 0. The Proxy treats any non-zero int as
                    // true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_needLogout: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.needLogout();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_needUserRecycle: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.needUserRecycle();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getRecyclebleUserName: {
                    data.enforceInterface(descriptor);
                    String _result = this.getRecyclebleUserName();
                    reply.writeNoException();
                    // writeString accepts null, so an implementation with no user name to report
                    // sends null, and the Proxy's readString returns null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_removeUser: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _result = this.removeUser(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentUserName: {
                    data.enforceInterface(descriptor);
                    String _result = this.getCurrentUserName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_userIsValid: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean _result = this.userIsValid(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getUserLastLoggedInTime: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    long _result = this.getUserLastLoggedInTime(_arg0);
                    reply.writeNoException();
                    // A long goes out as a single writeLong. It must be read with readLong, not
                    // readInt, or the bytes that follow would be misread.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_cancelPendingAutoLogin: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.cancelPendingAutoLogin();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // transactions and reports false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTPersonalizationService {
            private android.os.IBinder mRemote;

            /**
             * The Proxy holds only the remote binder and keeps no cached state. Every method is a
             * fresh round trip.
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returning the remote binder, not this Proxy, means identity checks made through
                // asBinder compare the same underlying service object.
                return mRemote;
            }

            /**
             * Answered from the constant without a remote call.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int createUser(String userName, String password) throws android.os.RemoteException {
                // Parcels come from a shared pool and must go back through recycle, which the
                // finally block guarantees.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    _data.writeString(password);
                    // A flags value of 0 makes this a blocking call. transact returns only after
                    // the service has filled _reply, or it throws RemoteException if the service's
                    // process is gone.
                    mRemote.transact(Stub.TRANSACTION_createUser, _data, _reply, 0);
                    // readException rethrows any exception the service wrote in place of a result.
                    // It has to come first because the exception header sits at the front of the
                    // reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // After recycling, neither parcel may be touched. _result was already copied
                    // into a local variable, so returning it afterwards is fine.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int login(String userName, String password, Bundle delayPrivacyPopUpParams) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    _data.writeString(password);
                    // A null Bundle is sent as a single 0. Otherwise a 1 comes first and then the
                    // contents, with flags 0 because this is an argument, not a return value.
                    if ((delayPrivacyPopUpParams != null)) {
                        _data.writeInt(1);
                        delayPrivacyPopUpParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                    // The int is passed back exactly as the service's login returned it. The Proxy
                    // does not interpret it.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int logout() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getUserOptions() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserOptions, _data, _reply, 0);
                    _reply.readException();
                    // This mirrors the marker written by the Stub's getUserOptions case: 0 gives
                    // null, and a non-zero value means a Bundle follows.
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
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
            public boolean userExists(String userName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    mRemote.transact(Stub.TRANSACTION_userExists, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true, matching the Stub's 1/0 encoding.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean needLogout() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_needLogout, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean needUserRecycle() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_needUserRecycle, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getRecyclebleUserName() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRecyclebleUserName, _data, _reply, 0);
                    _reply.readException();
                    // This can be null when the service's getRecyclebleUserName returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeUser(String userName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    mRemote.transact(Stub.TRANSACTION_removeUser, _data, _reply, 0);
                    _reply.readException();
                    // The service's result code is returned unchanged. Failures inside the service
                    // show up either as this int or as an exception from readException, depending
                    // on how the implementation reports them.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getCurrentUserName() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentUserName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean userIsValid(String userName, String password) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    // Written after userName, in the same order the Stub's userIsValid case reads
                    // them.
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_userIsValid, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getUserLastLoggedInTime(String userName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    mRemote.transact(Stub.TRANSACTION_getUserLastLoggedInTime, _data, _reply, 0);
                    _reply.readException();
                    // readLong pairs with the Stub's writeLong for getUserLastLoggedInTime.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelPendingAutoLogin() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Like every other method here except the listener interface's, this waits for
                    // the reply, so the boolean reflects the service's answer at the moment it
                    // handled the call.
                    mRemote.transact(Stub.TRANSACTION_cancelPendingAutoLogin, _data, _reply, 0);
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
