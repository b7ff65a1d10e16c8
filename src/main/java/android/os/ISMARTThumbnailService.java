/*
 * Carries a request for a task's thumbnail between processes over Binder. A client sends the task
 * id as an int through Proxy, and Stub.onTransact on the server reads it, calls getTaskThumbnail
 * and writes the Bitmap back. The bitmap travels behind a presence flag: 1 followed by the bitmap,
 * or 0 alone. That way a null result reaches the client as null. Proxy and Stub share DESCRIPTOR
 * and the transaction code, and they must write and read fields in the same order.
 */
package android.os;

import android.graphics.Bitmap;

/**
 * Binder interface of the board's thumbnail service: a running task's thumbnail.
 */
public interface ISMARTThumbnailService extends android.os.IInterface {

    Bitmap getTaskThumbnail(int taskId) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISMARTThumbnailService {
        /**
         * Must match on both sides, because each call starts with it and enforceInterface checks
         * it.
         */
        private static final java.lang.String DESCRIPTOR = "android.os.ISMARTThumbnailService";

        static final int TRANSACTION_getTaskThumbnail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself in this process, else a Proxy.
         */
        public static ISMARTThumbnailService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISMARTThumbnailService))) {
                return ((ISMARTThumbnailService) iin);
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
                case TRANSACTION_getTaskThumbnail: {
                    data.enforceInterface(descriptor);
                    // Arguments are read in the order Proxy wrote them: first the token, then
                    // taskId.
                    int _arg0 = data.readInt();
                    Bitmap _result = this.getTaskThumbnail(_arg0);
                    reply.writeNoException();
                    // Without this flag Proxy could not tell a null result from a bitmap, and
                    // createFromParcel would read past the end of the reply.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value, and a
                        // Parcelable may release resources once it has been written this way.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISMARTThumbnailService {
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
            public Bitmap getTaskThumbnail(int taskId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    // Blocks until the server answers. If the server's process has died, this
                    // throws RemoteException.
                    mRemote.transact(Stub.TRANSACTION_getTaskThumbnail, _data, _reply, 0);
                    _reply.readException();
                    // Reads the flag that onTransact wrote. For example, a reply of 1 followed by
                    // bitmap data gives a Bitmap, and a reply of 0 gives null.
                    if ((0 != _reply.readInt())) {
                        _result = Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Recycled on every path, including when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
