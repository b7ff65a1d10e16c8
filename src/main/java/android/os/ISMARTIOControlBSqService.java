/*
 * Marshals each call of this service interface through Binder in both directions. A client wraps
 * the service binder with Stub.asInterface and calls the Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends a blocking transaction under its own
 * code, then reads the exception marker and any result. Stub.onTransact in the service reads the
 * same fields in the same order, calls the concrete method and writes the marker followed by the
 * result. Registered listeners are binders, so the service reaches them through
 * ISMARTIOControlBsqListener proxies.
 */
package android.os;

import android.graphics.Rect;
import com.norletor.commonframework.HdmiOutResolution;
import java.util.List;
import java.util.Map;

/**
 * Binder interface of the board's IO-control service ("SMARTIOControlBSqService"): video inputs,
 * their tiles, freeze frame, the home button and the USB hub. SMARTIOControlManager is its client.
 */
public interface ISMARTIOControlBSqService extends android.os.IInterface {

    void registerListener(ISMARTIOControlBsqListener listener) throws android.os.RemoteException;

    void unregisterListener(ISMARTIOControlBsqListener listener) throws android.os.RemoteException;

    int getCurrentVideoInput() throws android.os.RemoteException;

    int getIqVideoInput() throws android.os.RemoteException;

    void selectVideoInput(int input) throws android.os.RemoteException;

    void reportVideoInputsStatus(int action, Map inputs) throws android.os.RemoteException;

    void reportVideoTransitionRects(int action, List<Rect> rects) throws android.os.RemoteException;

    void setFreezeFrameState(boolean enterFreezeFrame) throws android.os.RemoteException;

    boolean getFreezeFrameState() throws android.os.RemoteException;

    void setHomeButtonState(boolean state, String packageName) throws android.os.RemoteException;

    void switchUsbToAndroid() throws android.os.RemoteException;

    void openVideoInputLobby() throws android.os.RemoteException;

    void setHdmiOutResolution(HdmiOutResolution resolution) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTIOControlBSqService {
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTIOControlBSqService";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position in the interface, from 0 to
         * 12. Inserting a method shifts every later code, so Proxy and the service must come from
         * the same definition.
         */
        static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCurrentVideoInput = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getIqVideoInput = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_selectVideoInput = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_reportVideoInputsStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_reportVideoTransitionRects = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setFreezeFrameState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getFreezeFrameState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setHomeButtonState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_switchUsbToAndroid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_openVideoInputLobby = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setHdmiOutResolution = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface hand back this object itself in the
            // service's own process, so local calls skip parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTIOControlBSqService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object of another type, registered under the same
            // descriptor, from being cast here.
            if (((iin != null) && (iin instanceof ISMARTIOControlBSqService))) {
                return ((ISMARTIOControlBSqService) iin);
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
                    // Answers a descriptor query with the string that every Proxy writes as its
                    // interface token.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(descriptor);
                    // The listener arrives as a binder; asInterface turns a null binder into a
                    // null listener and a remote one into a new Proxy.
                    ISMARTIOControlBsqListener _arg0 = ISMARTIOControlBsqListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(descriptor);
                    // A remote caller's listener comes back as a fresh Proxy on each call, so a
                    // service removing the listener registered earlier has to match on asBinder(),
                    // not on object identity.
                    ISMARTIOControlBsqListener _arg0 = ISMARTIOControlBsqListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentVideoInput: {
                    data.enforceInterface(descriptor);
                    int _result = this.getCurrentVideoInput();
                    // The marker goes before the result, because Proxy calls readException before
                    // readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getIqVideoInput: {
                    data.enforceInterface(descriptor);
                    int _result = this.getIqVideoInput();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_selectVideoInput: {
                    data.enforceInterface(descriptor);
                    // No range is checked here; the int is passed through as the client wrote it.
                    int _arg0 = data.readInt();
                    this.selectVideoInput(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportVideoInputsStatus: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // readHashMap uses this class's class loader to rebuild Parcelable values in
                    // the map. It returns a HashMap, or null when the client sent null, so the
                    // order of a sorted or linked map the client sent is lost.
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    this.reportVideoInputsStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportVideoTransitionRects: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // createTypedArrayList pairs with writeTypedList: a null list comes back as
                    // null, and null entries stay null because each Rect is preceded by a presence
                    // flag.
                    List<Rect> _arg1 = data.createTypedArrayList(Rect.CREATOR);
                    this.reportVideoTransitionRects(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFreezeFrameState: {
                    data.enforceInterface(descriptor);
                    // Booleans travel as ints; Proxy writes 1 or 0, and any nonzero value reads as
                    // true.
                    boolean _arg0 = (0 != data.readInt());
                    this.setFreezeFrameState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFreezeFrameState: {
                    data.enforceInterface(descriptor);
                    // Called with no arguments after the token check; only the boolean result is
                    // sent back.
                    boolean _result = this.getFreezeFrameState();
                    reply.writeNoException();
                    // Encoded as 1 or 0 so that getFreezeFrameState in Proxy can turn it back with
                    // a nonzero test.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setHomeButtonState: {
                    data.enforceInterface(descriptor);
                    boolean _arg0 = (0 != data.readInt());
                    // Read after the boolean, the order in which Proxy writes the two.
                    String _arg1 = data.readString();
                    this.setHomeButtonState(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchUsbToAndroid: {
                    data.enforceInterface(descriptor);
                    // switchUsbToAndroid and openVideoInputLobby take no arguments, so after the
                    // token check the stub only calls the method and writes the marker.
                    this.switchUsbToAndroid();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openVideoInputLobby: {
                    data.enforceInterface(descriptor);
                    this.openVideoInputLobby();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setHdmiOutResolution: {
                    data.enforceInterface(descriptor);
                    HdmiOutResolution _arg0;
                    // A leading 0 means the client passed null; otherwise the HdmiOutResolution
                    // body follows and CREATOR rebuilds it.
                    if ((0 != data.readInt())) {
                        _arg0 = HdmiOutResolution.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The method receives null here whenever the client passed null.
                    this.setHdmiOutResolution(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this stub does not know go to Binder.onTransact, which handles the
                    // platform's own codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTIOControlBSqService {
            /**
             * The service's binder, held for the Proxy's whole life; every call goes through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy on sends the service's binder
                // rather than a new object.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerListener(ISMARTIOControlBsqListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise its asBinder() is sent,
                    // so a local Stub travels as itself and the service can call back into it.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    // Flags 0 make the call blocking: this thread waits until the service's
                    // onTransact has finished and written the reply.
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply; when
                    // writeNoException was written, it returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so a throwing transact or
                    // readException does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(ISMARTIOControlBsqListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    // Unregistering waits for the reply, like registering, so once it returns
                    // without an exception the service's unregisterListener has finished.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentVideoInput() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentVideoInput, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException returns, so a failed call throws rather than
                    // returning whatever int comes next.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getIqVideoInput() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIqVideoInput, _data, _reply, 0);
                    _reply.readException();
                    // Same order as the stub: marker, then the int result.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void selectVideoInput(int input) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The input number is written as given; nothing on this side checks it.
                    _data.writeInt(input);
                    mRemote.transact(Stub.TRANSACTION_selectVideoInput, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportVideoInputsStatus(int action, Map inputs) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // action goes first and the map second, the order in which the stub reads
                    // them.
                    _data.writeInt(action);
                    // writeMap writes each key and value by type. A value Parcel cannot write
                    // makes it throw before transact is reached, and finally still recycles both
                    // parcels.
                    _data.writeMap(inputs);
                    mRemote.transact(Stub.TRANSACTION_reportVideoInputsStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportVideoTransitionRects(int action, List<Rect> rects) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // As in reportVideoInputsStatus, the action int precedes the payload.
                    _data.writeInt(action);
                    // writeTypedList writes the size, then a flag and body for each Rect; a null
                    // list is written so that the stub reads it back as null.
                    _data.writeTypedList(rects);
                    mRemote.transact(Stub.TRANSACTION_reportVideoTransitionRects, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFreezeFrameState(boolean enterFreezeFrame) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0; the stub treats any nonzero value as true.
                    _data.writeInt(((enterFreezeFrame) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setFreezeFrameState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getFreezeFrameState() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFreezeFrameState, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int from the reply reads as true; the stub writes 1 or 0.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned only after both parcels are recycled, as _result was copied out inside
                // try.
                return _result;
            }

            @Override
            public void setHomeButtonState(boolean state, String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((state) ? (1) : (0)));
                    // packageName may be null: writeString records null, and the stub's readString
                    // returns it.
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_setHomeButtonState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void switchUsbToAndroid() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Carries no arguments beyond the token, yet still waits for the reply so that
                    // an exception on the service side reaches this caller.
                    mRemote.transact(Stub.TRANSACTION_switchUsbToAndroid, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openVideoInputLobby() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking even without a result: the caller learns only that the service
                    // returned or threw.
                    mRemote.transact(Stub.TRANSACTION_openVideoInputLobby, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setHdmiOutResolution(HdmiOutResolution resolution) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag before the body so the stub can tell a null
                    // resolution from one that is present; 1 and 0 match the test in onTransact.
                    if ((resolution != null)) {
                        _data.writeInt(1);
                        resolution.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The service's setHdmiOutResolution runs before this returns, because flags
                    // are 0.
                    mRemote.transact(Stub.TRANSACTION_setHdmiOutResolution, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
