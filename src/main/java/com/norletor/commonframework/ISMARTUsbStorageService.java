/*
 * Defines a Binder IPC contract for a USB storage service with five calls: list the users of a
 * volume, unmount it, remount it, remount it to its owner, and list the volumes a user cannot
 * reach. A server extends Stub and implements the methods, and onTransact unpacks each incoming
 * Parcel and calls them. A client passes an IBinder to Stub.asInterface and gets either the local
 * object or a Proxy that packs each call into a Parcel. Both sides rely on the shared DESCRIPTOR
 * token and the TRANSACTION_ codes, and on reading arguments in the same order they were written.
 * A process-wide fallback set through setDefaultImpl answers proxy calls that transact reports as
 * not handled.
 */
package com.norletor.commonframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISMARTUsbStorageService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements com.norletor.commonframework.ISMARTUsbStorageService {
        /**
         * Interface token written at the head of every request and checked by enforceInterface on
         * the receiving side, so client and server must use the same string or each call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.norletor.commonframework.ISMARTUsbStorageService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface hand back the object itself to callers in the same process, with no
            // Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.norletor.commonframework.ISMARTUsbStorageService interface,
         * generating a proxy if needed.
         */
        public static com.norletor.commonframework.ISMARTUsbStorageService asInterface(android.os.IBinder obj) {
            // A null binder, such as one returned when a service lookup finds nothing, gives a
            // null interface, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local object attached under DESCRIPTOR; a remote
            // binder returns null here.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.norletor.commonframework.ISMARTUsbStorageService))) {
                return ((com.norletor.commonframework.ISMARTUsbStorageService) iin);
            }
            // Remote case: a new Proxy is built on every call, each wrapping the same binder.
            return new com.norletor.commonframework.ISMARTUsbStorageService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code; each case reads arguments in exactly the order the
         * matching Proxy method writes them.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
            switch (code) {
            // Answers a descriptor query with the token alone, without checking an interface token
            // first.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getVolumeUsers: {
                // Checks that the request starts with DESCRIPTOR before any argument is read; a
                // mismatch rejects the call.
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                int[] _result = this.getVolumeUsers(_arg0);
                // The no-exception marker must come before the result, because the proxy calls
                // readException before reading the value.
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_unmountVolume: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                boolean _arg1;
                // Booleans travel as ints: any non-zero value reads as true, matching the proxy's
                // 1 or 0.
                _arg1 = (0 != data.readInt());
                int _result = this.unmountVolume(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_remountVolume: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                boolean _arg1;
                _arg1 = (0 != data.readInt());
                int _result = this.remountVolume(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_remountVolumeToOwner: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                boolean _arg1;
                _arg1 = (0 != data.readInt());
                int _result = this.remountVolumeToOwner(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getNotAccessibleVolumes: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // The user id arrives as a plain int, the only argument of this call.
                _arg0 = data.readInt();
                String[] _result = this.getNotAccessibleVolumes(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            }
            // Codes not handled above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation: each method writes the token and its arguments, makes a
         * synchronous transact, then reads an exception marker and the result.
         */
        private static class Proxy implements com.norletor.commonframework.ISMARTUsbStorageService {
            /**
             * Static, so every Proxy in the process shares one fallback; it is written only by
             * setDefaultImpl.
             */
            public static ISMARTUsbStorageService sDefaultImpl;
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
            public int[] getVolumeUsers(java.lang.String volumePath) throws android.os.RemoteException {
                // Both parcels come from the Parcel pool and are returned in the finally block,
                // including on early return or exception.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(volumePath);
                    // Flags 0 makes this a blocking call that waits for the reply; if transact
                    // returns false and a fallback exists, the fallback answers instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getVolumeUsers, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getVolumeUsers(volumePath);
                    }
                    // Rethrows an exception the server wrote in place of the no-exception marker;
                    // the result is read only after that.
                    _reply.readException();
                    // Returns null when the server wrote a null array.
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int unmountVolume(String volumePath, boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(volumePath);
                    // Encodes force as 1 for true and 0 for false, which onTransact decodes as
                    // non-zero.
                    _data.writeInt((force?1:0));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unmountVolume, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().unmountVolume(volumePath, force);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int remountVolume(String volumePath, boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(volumePath);
                    _data.writeInt((force?1:0));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remountVolume, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().remountVolume(volumePath, force);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int remountVolumeToOwner(String volumePath, boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(volumePath);
                    _data.writeInt((force?1:0));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remountVolumeToOwner, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().remountVolumeToOwner(volumePath, force);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getNotAccessibleVolumes(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getNotAccessibleVolumes, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getNotAccessibleVolumes(userId);
                    }
                    _reply.readException();
                    // Returns null when the server wrote a null string array.
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION in method order, so unmountVolume is
         * FIRST_CALL_TRANSACTION + 1; Stub and Proxy both read these constants, so changing one
         * moves both sides only if both are rebuilt.
         */
        static final int TRANSACTION_getVolumeUsers = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unmountVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_remountVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_remountVolumeToOwner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getNotAccessibleVolumes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Sets the default implementation, used when a transaction cannot be delivered.
         * Only the first non-null implementation is accepted.
         */
        public static boolean setDefaultImpl(ISMARTUsbStorageService impl) {
            // Accepts only the first non-null implementation; it returns false for null or when
            // one is already set, and nothing here clears it.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Get the default implementation, used when a transaction cannot be delivered.
         */
        public static ISMARTUsbStorageService getDefaultImpl() {
            // Null until setDefaultImpl has succeeded.
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Integer results are passed back unchanged from the server; this interface gives them no
     * meaning.
     */
    int[] getVolumeUsers(java.lang.String volumePath) throws android.os.RemoteException;
    int unmountVolume(String volumePath, boolean force) throws RemoteException;
    int remountVolume(String volumePath, boolean force) throws RemoteException;
    int remountVolumeToOwner(String volumePath, boolean force) throws RemoteException;

    String[] getNotAccessibleVolumes(int userId) throws RemoteException;

    /**
     * Implementation whose methods do nothing: arrays come back null, ints 0 and asBinder null;
     * usable as the fallback for setDefaultImpl.
     */
    public static class Default implements ISMARTUsbStorageService {
        @Override
        public int[] getVolumeUsers(java.lang.String volumePath) throws android.os.RemoteException {
            return null;
        }

        @Override
        public int unmountVolume(String volumePath, boolean force) throws RemoteException {
            return 0;
        }

        @Override
        public int remountVolume(String volumePath, boolean force) throws RemoteException {
            return 0;
        }

        @Override
        public int remountVolumeToOwner(String volumePath, boolean force) throws RemoteException {
            return 0;
        }

        @Override
        public String[] getNotAccessibleVolumes(int userId) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
