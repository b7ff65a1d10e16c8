/*
 * Defines a Binder callback contract for reporting app state and app lists across processes. A
 * caller holding a remote binder gets an IAppCallback from asInterface and invokes its methods on
 * a Proxy, which writes the interface token and arguments into a parcel and sends them as a
 * one-way transaction. On the receiving side, Stub.onTransact checks the token, rebuilds the
 * arguments and dispatches to the subclass's method by transaction code. A single process-wide
 * default implementation can receive calls whose transaction reports failure, and Default provides
 * empty methods.
 */
package com.norletor.commonframework.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.norletor.commonframework.app.model.AppInfo;

import java.util.List;

/**
 * Callback Interface that is used to notify external clients of the changes in apps state.
 */
public interface IAppCallback extends IInterface {

    void onAppStateChanged(AppInfo appInfo) throws RemoteException;

    void onAllAppsRequested(List<AppInfo> appInfos) throws RemoteException;

    void onAppStateRequested(AppInfo appInfo) throws RemoteException;

    void onAllAppsForNotificationCenterRequested(List<AppInfo> appInfos) throws RemoteException;

    abstract class Stub extends Binder implements IAppCallback {
        private static final String DESCRIPTOR = "com.norletor.commonframework.app.IAppCallback";

        /**
         * Each number identifies one method on the wire; sender and receiver must map the same
         * number to the same method, or calls arrive at the wrong handler.
         */
        static final int TRANSACTION_onAppStateChanged = 1;
        static final int TRANSACTION_onAllAppsRequested = 2;
        static final int TRANSACTION_onAppStateRequested = 3;
        static final int TRANSACTION_onAllAppsForNotificationCenterRequested = 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and callback live in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAppCallback interface, generating a proxy if necessary.
         */
        public static IAppCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process binder yields the Stub itself, so calls run directly with no
            // parceling; any other binder is wrapped in a Proxy that forwards calls as
            // transactions.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAppCallback) {
                return (IAppCallback) iInterface;
            }
            return new Proxy(binder);
        }

        public static boolean setDefaultImpl(IAppCallback iAppCallback) {
            // Only the first non-null implementation is stored and true is returned; later calls,
            // or a null argument, return false and leave the stored one unchanged.
            if (Proxy.sDefaultImpl == null && iAppCallback != null) {
                Proxy.sDefaultImpl = iAppCallback;
                return true;
            }
            return false;
        }

        public static IAppCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is Binder's descriptor query; answering with
                    // DESCRIPTOR lets a peer confirm which interface this object implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAppStateChanged:
                    // enforceInterface consumes the token the Proxy wrote first and throws if it
                    // differs, so the remaining fields must be read in exactly the order they were
                    // written.
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag: 1 means an AppInfo body follows, 0 means
                    // the sender passed null and no body was written.
                    AppInfo appInfo = data.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(data) : null;
                    onAppStateChanged(appInfo);
                    return true;
                case TRANSACTION_onAllAppsRequested:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list written by writeTypedList on the sending side; a null list
                    // sent over comes back as null rather than empty.
                    List<AppInfo> packageInfos = data.createTypedArrayList(AppInfo.CREATOR);
                    onAllAppsRequested(packageInfos);
                    return true;
                case TRANSACTION_onAllAppsForNotificationCenterRequested:
                    data.enforceInterface(DESCRIPTOR);
                    List<AppInfo> packageInfosForNotificationCenter = data.createTypedArrayList(AppInfo.CREATOR);
                    onAllAppsForNotificationCenterRequested(packageInfosForNotificationCenter);
                    return true;
                case TRANSACTION_onAppStateRequested:
                    data.enforceInterface(DESCRIPTOR);
                    // Same 0/1 presence encoding as onAppStateChanged; no reply is written because
                    // the Proxy sends these calls one-way.
                    AppInfo appState = data.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(data) : null;
                    onAppStateRequested(appState);
                    return true;
                default:
                    // Codes not handled here fall through to Binder's own handling of its standard
                    // transaction codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppCallback {

            /**
             * Shared by every Proxy; set through Stub.setDefaultImpl and read through
             * Stub.getDefaultImpl.
             */
            public static IAppCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAppStateChanged(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token must be written before any argument, matching the enforceInterface
                    // call that the Stub makes first.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (appInfo != null) {
                        data.writeInt(1);
                        appInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why the reply parcel is null. If transact reports false, the call is
                    // repeated on the default implementation, when one is set.
                    final boolean success = mRemote.transact(Stub.TRANSACTION_onAppStateChanged, data, null, FLAG_ONEWAY);
                    if (!success && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAppStateChanged(appInfo);
                    }
                } finally {
                    // Recycling in finally returns the parcel to its pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onAllAppsRequested(List<AppInfo> appInfos) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList records the size and then each element, or a null marker when
                    // appInfos is null, which createTypedArrayList on the Stub side reverses.
                    data.writeTypedList(appInfos);
                    final boolean success = mRemote.transact(Stub.TRANSACTION_onAllAppsRequested, data, null, FLAG_ONEWAY);
                    if (!success && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAllAppsRequested(appInfos);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAppStateRequested(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (appInfo != null) {
                        data.writeInt(1);
                        appInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    final boolean success = mRemote.transact(Stub.TRANSACTION_onAppStateRequested, data, null, FLAG_ONEWAY);
                    if (!success && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAppStateRequested(appInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAllAppsForNotificationCenterRequested(List<AppInfo> appInfos) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same list encoding as onAllAppsRequested but a different
                    // transaction code, so the receiver can tell the two lists apart.
                    data.writeTypedList(appInfos);
                    final boolean success = mRemote.transact(Stub.TRANSACTION_onAllAppsForNotificationCenterRequested, data, null, FLAG_ONEWAY);
                    if (!success && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAllAppsForNotificationCenterRequested(appInfos);
                    }
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Empty callbacks whose asBinder returns null, so an instance is only usable within the
     * process, for example as the argument to Stub.setDefaultImpl.
     */
    class Default implements IAppCallback {
        @Override
        public void onAppStateChanged(AppInfo appInfo) throws RemoteException {
        }

        @Override
        public void onAllAppsRequested(List<AppInfo> appInfos) throws RemoteException {
        }

        @Override
        public void onAppStateRequested(AppInfo appInfo) throws RemoteException {
        }

        @Override
        public void onAllAppsForNotificationCenterRequested(List<AppInfo> appInfos) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
