/*
 * Defines a one-way Binder protocol that carries analytics events, an enabled switch, a testing
 * switch, flush requests and super properties to a service in another process. A client wraps the
 * service's IBinder with Stub.asInterface and calls the returned Proxy. The Proxy writes the
 * interface token and the arguments into a Parcel and sends it with FLAG_ONEWAY, so no call waits
 * for a reply or reads one. The service extends Stub, whose onTransact checks the token, reads the
 * arguments in the same order and calls the matching method. Client and service must agree on the
 * descriptor and on every transaction code.
 */
package com.norletor.commonframework.metrics;

import android.os.Bundle;

/**
 * Binder interface of the board's analytics service, which EventManager feeds; calls are one-way.
 */
public interface IAnalyticsService extends android.os.IInterface {

    /**
     * The event Bundle may be null. A leading marker int carries the null through the parcel, so
     * the service receives null and not an empty Bundle.
     */
    void track(Bundle event) throws android.os.RemoteException;

    void setEnabled(boolean enabled) throws android.os.RemoteException;

    void setTesting() throws android.os.RemoteException;

    void flush() throws android.os.RemoteException;

    void registerSuperProperty(Bundle property) throws android.os.RemoteException;

    void unregisterSuperProperty(String name) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IAnalyticsService {
        /**
         * Every call writes this token first, and enforceInterface checks it on arrival, so a
         * parcel that carries any other token is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.norletor.commonframework.metrics.IAnalyticsService";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in the order the methods are declared. Proxy
         * and onTransact must use the same number for each method, so renumbering breaks a client
         * and a service that were built apart.
         */
        static final int TRANSACTION_track = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setTesting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_flush = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerSuperProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterSuperProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface in
            // asInterface hands it straight back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static IAnalyticsService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the service's own process the binder yields the Stub itself, and calls then skip
            // parceling. Across processes it yields null, so a Proxy is built around the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAnalyticsService))) {
                return ((IAnalyticsService) iin);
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
                // Answers the framework's descriptor query. This is the only case that writes to
                // reply, because every method is one-way.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_track: {
                    data.enforceInterface(descriptor);
                    Bundle _arg0;
                    // A 0 marker gives null and any other value reads a Bundle next, matching the
                    // 1 or 0 that the proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.track(_arg0);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(descriptor);
                    // The proxy sends true as 1 and false as 0, and here any nonzero int counts as
                    // true.
                    boolean _arg0 = (0 != data.readInt());
                    this.setEnabled(_arg0);
                    return true;
                }
                case TRANSACTION_setTesting: {
                    data.enforceInterface(descriptor);
                    this.setTesting();
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface(descriptor);
                    this.flush();
                    return true;
                }
                case TRANSACTION_registerSuperProperty: {
                    data.enforceInterface(descriptor);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.registerSuperProperty(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterSuperProperty: {
                    data.enforceInterface(descriptor);
                    // readString gives null when the proxy wrote a null name.
                    String _arg0 = data.readString();
                    this.unregisterSuperProperty(_arg0);
                    return true;
                }
                default: {
                    // Binder's default handles the framework's own codes and returns false for any
                    // other unknown code.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAnalyticsService {
            /**
             * The service's binder, on which every method below transacts.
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
            public void track(Bundle event) throws android.os.RemoteException {
                // Parcels come from a shared pool, and the finally block returns this one even
                // when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // reply is null and FLAG_ONEWAY is set. The call returns once the transaction
                    // is queued, so an exception thrown inside the service never reaches this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_track, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setEnabled, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setTesting() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setTesting, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_flush, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerSuperProperty(Bundle property) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((property != null)) {
                        _data.writeInt(1);
                        property.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_registerSuperProperty, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterSuperProperty(String name) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_unregisterSuperProperty, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
