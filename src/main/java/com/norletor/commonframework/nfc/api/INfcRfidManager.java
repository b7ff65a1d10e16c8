/*
 * Defines a Binder IPC interface for NFC tag operations: registering callbacks, writing, erasing
 * or updating a tag's counter, cancelling pending work and toggling tag reads. On the receiving
 * side, Stub.onTransact unpacks each request and calls the matching method. On the calling side,
 * Proxy packs the arguments into a Parcel and sends them through the remote binder. asInterface
 * picks between the two: it returns the local object when caller and service share a process, and
 * a Proxy otherwise. A process-wide default implementation can be registered through
 * Stub.setDefaultImpl. Proxy falls back to it when the remote side does not handle a transaction.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

public interface INfcRfidManager extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements INfcRfidManager {
        /**
         * Every request begins with this token, and enforceInterface checks it, so both sides must
         * use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.norletor.commonframework.nfc.api.INfcRfidManager";
        /**
         * These codes are the wire contract between Proxy and onTransact, so renumbering one
         * breaks calls between processes that hold different numberings.
         */
        static final int TRANSACTION_setCallback = 1;
        static final int TRANSACTION_write = 2;
        static final int TRANSACTION_erase = 3;
        static final int TRANSACTION_updateCounter = 4;
        static final int TRANSACTION_cancelPendingOperations = 5;
        static final int TRANSACTION_setTestCallback = 6;
        static final int TRANSACTION_setDisableTagRead = 7;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it, which
            // lets asInterface skip the Proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.norletor.commonframework.nfc.api.INfcRfidManager interface,
         * generating a proxy if needed.
         */
        public static INfcRfidManager asInterface(IBinder obj) {
            // A null binder yields a null manager rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means the service lives in this process, so calls become plain method
            // calls with no parceling.
            if (((iin != null) && (iin instanceof INfcRfidManager))) {
                return ((INfcRfidManager) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read its arguments in exactly the order the matching Proxy method
            // wrote them, or later fields are read from the wrong offsets.
            switch (code) {
                // Answers the framework's descriptor query without any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setCallback: {
                    // enforceInterface throws a SecurityException when the leading token is not
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.setCallback(com.norletor.commonframework.nfc.api.INfcRfidCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and
                    // Proxy.setCallback treats any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_write: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norletor.commonframework.nfc.api.NfcTagId _arg0;
                    // A leading int marks whether the object follows; for example, a Proxy given a
                    // null tag writes 0 alone, and this branch then passes null without reading a
                    // tag body.
                    if ((0 != data.readInt())) {
                        _arg0 = com.norletor.commonframework.nfc.api.NfcTagId.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.norletor.commonframework.nfc.api.NfcTagInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = com.norletor.commonframework.nfc.api.NfcTagInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int _arg2;
                    // The delay is read last because the Proxy writes it after the optional
                    // objects.
                    _arg2 = data.readInt();
                    this.write(_arg0, _arg1, _arg2);
                    // Writing "no exception" lets the caller's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_erase: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norletor.commonframework.nfc.api.NfcTagId _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.norletor.commonframework.nfc.api.NfcTagId.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    _arg1 = data.readInt();
                    this.erase(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCounter: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norletor.commonframework.nfc.api.NfcTagId _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.norletor.commonframework.nfc.api.NfcTagId.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The key id is a ParcelUuid and uses the same presence-marker scheme as the
                    // tag.
                    android.os.ParcelUuid _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.ParcelUuid.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int _arg2;
                    _arg2 = data.readInt();
                    this.updateCounter(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelPendingOperations: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelPendingOperations();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTestCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setTestCallback(com.norletor.commonframework.nfc.api.INfcRfidCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDisableTagRead: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int counts as true, matching the 1/0 written by
                    // Proxy.setDisableTagRead.
                    _arg0 = (0 != data.readInt());
                    this.setDisableTagRead(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside this switch go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Only the first non-null implementation is kept; later calls and null arguments return
         * false and leave the stored one unchanged.
         */
        public static boolean setDefaultImpl(INfcRfidManager impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static INfcRfidManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder that remote callers talk to.
            return this;
        }

        private static class Proxy implements INfcRfidManager {
            /**
             * Static, so every Proxy in the process shares the same fallback.
             */
            public static INfcRfidManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean setCallback(INfcRfidCallback callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including the early return through the default implementation and a thrown
                // RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder so the receiving side can tell it
                    // apart from a registered one.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make this a blocking two-way call that waits for the reply parcel.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setCallback, _data, _reply, 0);
                    // transact returns false when the remote did not handle the code, and only
                    // then is the registered default used instead of the reply.
                    if (!_status && (getDefaultImpl() != null)) {
                        return getDefaultImpl().setCallback(callback);
                    }
                    // Rethrows in this process any exception the remote side wrote into the reply
                    // before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void write(NfcTagId tag, NfcTagInfo info, int delay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence marker 1 before the tag's fields, or 0 alone for null,
                    // mirroring the read in onTransact.
                    if ((tag != null)) {
                        _data.writeInt(1);
                        tag.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The delay must follow both optional objects to match the read order on the
                    // receiving side.
                    _data.writeInt(delay);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().write(tag, info, delay);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void erase(NfcTagId tag, int delay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((tag != null)) {
                        _data.writeInt(1);
                        tag.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(delay);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_erase, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().erase(tag, delay);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateCounter(NfcTagId tag, ParcelUuid keyId, int delay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((tag != null)) {
                        _data.writeInt(1);
                        tag.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The key id is optional like the tag and gets its own marker.
                    if ((keyId != null)) {
                        _data.writeInt(1);
                        keyId.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(delay);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateCounter, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().updateCounter(tag, keyId, delay);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelPendingOperations() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With no arguments, only the token is sent.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelPendingOperations, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().cancelPendingOperations();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTestCallback(INfcRfidCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is again sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setTestCallback, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().setTestCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDisableTagRead(boolean disable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0, and the receiver treats any nonzero value as true.
                    _data.writeInt(((disable) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setDisableTagRead, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().setDisableTagRead(disable);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Returns the remote side's boolean answer, which Proxy decodes from a nonzero reply int.
     */
    boolean setCallback(INfcRfidCallback callback) throws RemoteException;

    void write(NfcTagId tag, NfcTagInfo info, int delay) throws RemoteException;

    void erase(NfcTagId tag, int delay) throws RemoteException;

    void updateCounter(NfcTagId tag, ParcelUuid keyId, int delay) throws RemoteException;

    void cancelPendingOperations() throws RemoteException;

    void setTestCallback(INfcRfidCallback callback) throws RemoteException;

    void setDisableTagRead(boolean disable) throws RemoteException;

    /**
     * A no-op implementation whose setCallback reports false and whose asBinder is null, so it can
     * be passed to setDefaultImpl without any binder behind it.
     */
    public static class Default implements INfcRfidManager {
        @Override
        public boolean setCallback(INfcRfidCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public void write(NfcTagId tag, NfcTagInfo info, int delay) throws RemoteException {
        }

        @Override
        public void erase(NfcTagId tag, int delay) throws RemoteException {
        }

        @Override
        public void updateCounter(NfcTagId tag, ParcelUuid keyId, int delay) throws RemoteException {
        }

        @Override
        public void cancelPendingOperations() throws RemoteException {
        }

        @Override
        public void setTestCallback(INfcRfidCallback callback) throws RemoteException {
        }

        @Override
        public void setDisableTagRead(boolean disable) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be sent across processes.
            return null;
        }
    }
}
