/*
 * Defines the Binder calls of an input filter service, covering three areas: receivers registered
 * with an optional InputEventFilter, no-touch regions managed through handles, and listeners for
 * overlay windows. Callers get an ISMARTInputFilter from a binder with Stub.asInterface. Its Proxy
 * writes each call into a parcel, makes a blocking transact, rethrows any exception the service
 * recorded, and then reads the result. The service extends Stub, whose onTransact reads the same
 * fields in the same order, runs the implementation, and writes an exception header followed by
 * the result. The handle returned by addNoTouchRegion is what updateNoTouchRegion and
 * removeNoTouchRegion later take to name that region.
 */
package android.os;

import android.view.ISMARTInputReceiver;
import com.norletor.commonframework.input.InputEventFilter;
import com.norletor.commonframework.input.NoTouchRegion;
import com.norletor.commonframework.input.NoTouchRegionHandle;

/**
 * Binder interface of the board's input filter ("SMARTInputFilter"): input receivers, no-touch
 * regions and overlay windows.
 */
public interface ISMARTInputFilter extends android.os.IInterface {

    /**
     * The receiver travels as a binder. A null filter travels as a single 0 flag and reaches the
     * implementation as null.
     */
    void registerInputReceiver(ISMARTInputReceiver receiver, InputEventFilter filter) throws android.os.RemoteException;

    void unregisterInputReceiver(ISMARTInputReceiver receiver) throws android.os.RemoteException;

    int getAvailableNoTouchRegions() throws android.os.RemoteException;

    /**
     * The window token is sent as a strong binder, so the implementation receives the caller's own
     * token object. A null handle result is marked by a 0 flag in the reply.
     */
    NoTouchRegionHandle addNoTouchRegion(IBinder windowToken, String packageName) throws android.os.RemoteException;

    void updateNoTouchRegion(NoTouchRegionHandle handle, NoTouchRegion region) throws android.os.RemoteException;

    void removeNoTouchRegion(NoTouchRegionHandle handle) throws android.os.RemoteException;

    void setOverlayWindowListener(ISMARTOverlayWindowListener listener) throws android.os.RemoteException;

    void clearOverlayWindowListener(ISMARTOverlayWindowListener listener) throws android.os.RemoteException;

    boolean isAnyOverlayVisible() throws android.os.RemoteException;

    /**
     * A service extends this class and implements the nine methods. Each incoming call is
     * dispatched through onTransact.
     */
    public static abstract class Stub extends android.os.Binder implements ISMARTInputFilter {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTInputFilter";

        /**
         * The codes are offsets 0 to 8 from FIRST_CALL_TRANSACTION, and Proxy and onTransact must
         * agree on them. Inserting a method in the middle would shift every later code.
         */
        static final int TRANSACTION_registerInputReceiver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterInputReceiver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAvailableNoTouchRegions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_addNoTouchRegion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_updateNoTouchRegion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_removeNoTouchRegion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setOverlayWindowListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_clearOverlayWindowListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isAnyOverlayVisible = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);

        public Stub() {
            // Attaching the descriptor lets asInterface return this object itself to a caller in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTInputFilter asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTInputFilter))) {
                return ((ISMARTInputFilter) iin);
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
                case TRANSACTION_registerInputReceiver: {
                    data.enforceInterface(descriptor);
                    // If the caller sent a null receiver, readStrongBinder yields null and
                    // asInterface returns null, so the implementation can receive a null receiver.
                    ISMARTInputReceiver _arg0 = ISMARTInputReceiver.Stub.asInterface(data.readStrongBinder());
                    InputEventFilter _arg1;
                    // The int before a parcelable is a presence flag. 0 means null and nothing
                    // follows it, while any other value means the object's fields follow and
                    // CREATOR rebuilds them. Proxy writes 1 or 0 to match.
                    if ((0 != data.readInt())) {
                        _arg1 = InputEventFilter.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.registerInputReceiver(_arg0, _arg1);
                    // writeNoException must come before any result, because Proxy's readException
                    // reads this header first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterInputReceiver: {
                    data.enforceInterface(descriptor);
                    ISMARTInputReceiver _arg0 = ISMARTInputReceiver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterInputReceiver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAvailableNoTouchRegions: {
                    data.enforceInterface(descriptor);
                    // The result is written after the exception header, since Proxy reads it only
                    // after readException returns.
                    int _result = this.getAvailableNoTouchRegions();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_addNoTouchRegion: {
                    data.enforceInterface(descriptor);
                    // The window token is passed on as a raw IBinder, without asInterface, so the
                    // implementation receives the token itself.
                    IBinder _arg0 = data.readStrongBinder();
                    String _arg1 = data.readString();
                    NoTouchRegionHandle _result = this.addNoTouchRegion(_arg0, _arg1);
                    reply.writeNoException();
                    // A null handle is sent as a lone 0. Otherwise a 1 is followed by the handle's
                    // fields, which matches what Proxy.addNoTouchRegion reads.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value. Whether that changes anything depends on
                        // NoTouchRegionHandle's own writeToParcel.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateNoTouchRegion: {
                    data.enforceInterface(descriptor);
                    NoTouchRegionHandle _arg0;
                    // The handle is read first and then the region, each behind its own flag,
                    // which matches the order Proxy wrote them.
                    if ((0 != data.readInt())) {
                        _arg0 = NoTouchRegionHandle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    NoTouchRegion _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = NoTouchRegion.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.updateNoTouchRegion(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeNoTouchRegion: {
                    data.enforceInterface(descriptor);
                    NoTouchRegionHandle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = NoTouchRegionHandle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.removeNoTouchRegion(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOverlayWindowListener: {
                    data.enforceInterface(descriptor);
                    // A remote caller's listener arrives as a new Proxy, while a caller in the
                    // same process passes its own object.
                    ISMARTOverlayWindowListener _arg0 = ISMARTOverlayWindowListener.Stub.asInterface(data.readStrongBinder());
                    this.setOverlayWindowListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearOverlayWindowListener: {
                    data.enforceInterface(descriptor);
                    // Each remote call yields a new Proxy. To match this listener with one kept
                    // from setOverlayWindowListener, an implementation has to compare asBinder()
                    // values rather than the wrappers.
                    ISMARTOverlayWindowListener _arg0 = ISMARTOverlayWindowListener.Stub.asInterface(data.readStrongBinder());
                    this.clearOverlayWindowListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAnyOverlayVisible: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isAnyOverlayVisible();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, and Proxy reads any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Runs in the caller's process and turns each method call into one synchronous transaction
         * on mRemote.
         */
        private static class Proxy implements ISMARTInputFilter {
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
            public void registerInputReceiver(ISMARTInputReceiver receiver, InputEventFilter filter) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // A reply parcel is needed because these calls are not one-way. Both parcels are
                // recycled in the finally block, even when transact throws.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null receiver is sent as a null binder instead of failing here.
                    _data.writeStrongBinder(((receiver != null)) ? (receiver.asBinder()) : (null));
                    if ((filter != null)) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this call blocking: the thread waits until the service's
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_registerInputReceiver, _data, _reply, 0);
                    // readException rethrows any exception the service wrote in place of the
                    // no-exception header. Without it, a failure on the service side would go
                    // unnoticed.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterInputReceiver(ISMARTInputReceiver receiver) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((receiver != null)) ? (receiver.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterInputReceiver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAvailableNoTouchRegions() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailableNoTouchRegions, _data, _reply, 0);
                    _reply.readException();
                    // The int is read only after readException has consumed the header in front of
                    // it.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The value is returned after the finally block, so both parcels are recycled
                // first. If transact or readException throws, nothing is returned, but the parcels
                // are still recycled.
                return _result;
            }

            @Override
            public NoTouchRegionHandle addNoTouchRegion(IBinder windowToken, String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                NoTouchRegionHandle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null token is written as a null binder, and readStrongBinder on the
                    // service side yields null.
                    _data.writeStrongBinder(windowToken);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_addNoTouchRegion, _data, _reply, 0);
                    _reply.readException();
                    // This reads the presence flag that onTransact wrote. A 0 gives null, meaning
                    // the implementation returned no handle.
                    if ((0 != _reply.readInt())) {
                        _result = NoTouchRegionHandle.CREATOR.createFromParcel(_reply);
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
            public void updateNoTouchRegion(NoTouchRegionHandle handle, NoTouchRegion region) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag-then-fields layout matches the read in onTransact. The handle must
                    // be written before the region.
                    if ((handle != null)) {
                        _data.writeInt(1);
                        handle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((region != null)) {
                        _data.writeInt(1);
                        region.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateNoTouchRegion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeNoTouchRegion(NoTouchRegionHandle handle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag layout as in updateNoTouchRegion, so a null handle reaches the
                    // implementation as null.
                    if ((handle != null)) {
                        _data.writeInt(1);
                        handle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_removeNoTouchRegion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOverlayWindowListener(ISMARTOverlayWindowListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder is sent. The service side wraps it again with
                    // asInterface.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_setOverlayWindowListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearOverlayWindowListener(ISMARTOverlayWindowListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_clearOverlayWindowListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAnyOverlayVisible() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAnyOverlayVisible, _data, _reply, 0);
                    _reply.readException();
                    // The service writes 1 or 0, and any nonzero value counts as true.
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
