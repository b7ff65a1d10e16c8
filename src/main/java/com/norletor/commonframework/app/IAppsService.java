/*
 * Carries the apps-manager calls between processes. A caller holds a Proxy, which writes the
 * interface token and the arguments into a Parcel and transacts with a fixed code. The service's
 * Stub subclass gets that Parcel in onTransact, checks the token, reads the arguments back in the
 * same order and calls its own implementation. Every call is two-way and returns nothing, and any
 * exception the service puts in the reply is rethrown to the caller. In the same process,
 * asInterface hands back the Stub itself, so no Parcels are used.
 */
package com.norletor.commonframework.app;

import com.norletor.commonframework.app.model.App;

/**
 * Binder interface of the board's apps manager: the board apps and their states, reported to
 * subscribed IAppCallbacks, and install, delete, stop and notification requests.
 */
public interface IAppsService extends android.os.IInterface {

    void subscribe(IAppCallback callback) throws android.os.RemoteException;

    void unsubscribe(IAppCallback callback) throws android.os.RemoteException;

    void requestAllBoardApps() throws android.os.RemoteException;

    void requestAllBoardAppsForNotificationCenter() throws android.os.RemoteException;

    void requestBoardAppState(App app) throws android.os.RemoteException;

    void install(App app) throws android.os.RemoteException;

    void deleteByPackage(String packageName) throws android.os.RemoteException;

    void stopApp(String packageName) throws android.os.RemoteException;

    void setNotificationsEnabledForPackage(String packageName, boolean enabled) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IAppsService {
        private static final java.lang.String DESCRIPTOR = "com.norletor.commonframework.app.IAppsService";

        /**
         * These codes are the wire contract between Proxy and Stub, and both sides must use the
         * same numbering. A new method takes the next free offset rather than shifting the
         * existing ones.
         */
        static final int TRANSACTION_subscribe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unsubscribe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_requestAllBoardApps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_requestAllBoardAppsForNotificationCenter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_requestBoardAppState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_install = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_deleteByPackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_stopApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setNotificationsEnabledForPackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object, so a same-process caller skips the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IAppsService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Only a binder living in this process returns a local interface here; a remote binder
            // yields null and gets wrapped below.
            if (((iin != null) && (iin instanceof IAppsService))) {
                return ((IAppsService) iin);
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
                // Answers the framework's descriptor query with the name this side was built for.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_subscribe: {
                    // Checks the token the Proxy wrote with writeInterfaceToken, so a Parcel meant
                    // for another interface is rejected before any argument is read.
                    data.enforceInterface(descriptor);
                    // The callback arrives as a raw binder, and IAppCallback.Stub.asInterface
                    // turns it back into something the implementation can call later.
                    IAppCallback _arg0 = IAppCallback.Stub.asInterface(data.readStrongBinder());
                    this.subscribe(_arg0);
                    // This is the success marker that the Proxy's readException consumes; without
                    // it the caller would misread the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unsubscribe: {
                    data.enforceInterface(descriptor);
                    IAppCallback _arg0 = IAppCallback.Stub.asInterface(data.readStrongBinder());
                    this.unsubscribe(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAllBoardApps: {
                    data.enforceInterface(descriptor);
                    // The implementation runs on a binder thread of the service process while the
                    // caller stays blocked.
                    this.requestAllBoardApps();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAllBoardAppsForNotificationCenter: {
                    data.enforceInterface(descriptor);
                    this.requestAllBoardAppsForNotificationCenter();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestBoardAppState: {
                    data.enforceInterface(descriptor);
                    App _arg0;
                    // Nullable Parcelable encoding: a leading 1 means App fields follow, and a 0
                    // means null.
                    if ((0 != data.readInt())) {
                        _arg0 = App.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The implementation must accept null here, since the flag may announce no
                    // App.
                    this.requestBoardAppState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_install: {
                    data.enforceInterface(descriptor);
                    App _arg0;
                    // Example: install(new App("Clock", "x.clock", null)) arrives as 1, "Clock",
                    // "x.clock", null, and the server rebuilds an equal App.
                    if ((0 != data.readInt())) {
                        _arg0 = App.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.install(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteByPackage: {
                    data.enforceInterface(descriptor);
                    // The string is read as the Proxy wrote it, so a null package name arrives as
                    // null.
                    String _arg0 = data.readString();
                    this.deleteByPackage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopApp: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    this.stopApp(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNotificationsEnabledForPackage: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    // The boolean travels as an int; any nonzero value reads as true.
                    boolean _arg1 = (0 != data.readInt());
                    this.setNotificationsEnabledForPackage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled above fall through to Binder.onTransact, which covers the
                    // framework's own codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAppsService {
            /**
             * The remote binder that every call below transacts on.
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
            public void subscribe(IAppCallback callback) throws android.os.RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once. The finally
                // block returns both even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // This must come first, because the Stub's enforceInterface reads the token
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing here.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Flags 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact returns and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_subscribe, _data, _reply, 0);
                    // Rethrows an exception the service recorded in the reply; on success it
                    // consumes the writeNoException marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unsubscribe(IAppCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unsubscribe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestAllBoardApps() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // There are no arguments, so the Parcel holds only the interface token.
                    mRemote.transact(Stub.TRANSACTION_requestAllBoardApps, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestAllBoardAppsForNotificationCenter() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestAllBoardAppsForNotificationCenter, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestBoardAppState(App app) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's read: the 1 or 0 flag first, then App.writeToParcel's
                    // three strings.
                    if ((app != null)) {
                        _data.writeInt(1);
                        app.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_requestBoardAppState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void install(App app) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a null app sends just the token and a 0, and the service's install
                    // then receives null.
                    if ((app != null)) {
                        _data.writeInt(1);
                        app.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_install, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteByPackage(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the Stub reads it back as null.
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_deleteByPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopApp(String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_stopApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setNotificationsEnabledForPackage(String packageName, boolean enabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Encodes the flag as 1 or 0 to match the Stub's nonzero test.
                    _data.writeInt(((enabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setNotificationsEnabledForPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
