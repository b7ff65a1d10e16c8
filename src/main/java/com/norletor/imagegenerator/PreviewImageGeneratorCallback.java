package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Receives a single preview image or an error. Proxy calls are one-way (flag 1), so the sender
 * never blocks on the receiver.
 */
public interface PreviewImageGeneratorCallback
  extends IInterface
{
  void onFilePreviewGenerated(ParcelFileDescriptor previewImageDescriptor)
    throws RemoteException;
  
  void onError(String errorMessage)
    throws RemoteException;
  
  public static abstract class Stub extends Binder implements PreviewImageGeneratorCallback {
    private static final String DESCRIPTOR = "com.norletor.imagegenerator.PreviewImageGeneratorCallback";
    static final int TRANSACTION_onFilePreviewGenerated = 1;
    static final int TRANSACTION_onError = 2;
    
    public Stub()
    {
      attachInterface(this, "com.norletor.imagegenerator.PreviewImageGeneratorCallback");
    }
    /*
     * Cast an IBinder object into an PreviewImageGeneratorCallback interface, generating a proxy if needed.
     */
    
    public static PreviewImageGeneratorCallback asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.norletor.imagegenerator.PreviewImageGeneratorCallback");
      if (iin != null && iin instanceof PreviewImageGeneratorCallback) {
        return (PreviewImageGeneratorCallback)iin;
      }
      return new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      case 1: {
        data.enforceInterface("com.norletor.imagegenerator.PreviewImageGeneratorCallback");
        ParcelFileDescriptor _arg0;
        // A leading int marks presence: 0 means null, and anything else means a descriptor
        // follows. This must match the proxy's marker.
        if (data.readInt() != 0) {
          _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
        } else {
          _arg0 = null;
        }
        onFilePreviewGenerated(_arg0);
        return true;
      }
      
      case 2: {
        data.enforceInterface("com.norletor.imagegenerator.PreviewImageGeneratorCallback");
        String _arg0 = data.readString();
        
        onError(_arg0);
        return true;
      }
      
      case 1598968902: 
        reply.writeString("com.norletor.imagegenerator.PreviewImageGeneratorCallback");
        return true;
      }
      
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy implements PreviewImageGeneratorCallback
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.norletor.imagegenerator.PreviewImageGeneratorCallback";
      }
      
      public void onFilePreviewGenerated(ParcelFileDescriptor tempImage) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.norletor.imagegenerator.PreviewImageGeneratorCallback");
          // The marker is written before the descriptor so the receiver can tell a null from a
          // real value.
          if (tempImage != null) {
            _data.writeInt(1);
            // With flags 0 the descriptor is not closed by writing; the sender still owns it.
            tempImage.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // This is one-way with no reply parcel, so it returns once the data is handed to the
          // binder.
          boolean _status = this.mRemote.transact(1, _data, null, 1);
          // The default implementation is used only when the remote side reports the code as
          // unhandled.
          if ((!_status) && (PreviewImageGeneratorCallback.Stub.getDefaultImpl() != null)) {
            PreviewImageGeneratorCallback.Stub.getDefaultImpl().onFilePreviewGenerated(tempImage);
            return;
          }
        } finally {
          _data.recycle();
        }
      }
      
      public void onError(String errorMessage) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.norletor.imagegenerator.PreviewImageGeneratorCallback");
          _data.writeString(errorMessage);
          boolean _status = this.mRemote.transact(2, _data, null, 1);
          if ((!_status) && (PreviewImageGeneratorCallback.Stub.getDefaultImpl() != null)) {
            PreviewImageGeneratorCallback.Stub.getDefaultImpl().onError(errorMessage);
            return;
          }
        } finally {
          _data.recycle();
        }
      }
      
      public static PreviewImageGeneratorCallback sDefaultImpl;
    }
    
    /**
     * One-time setter: any call after a successful set throws, even with null. Null returns false.
     */
    public static boolean setDefaultImpl(PreviewImageGeneratorCallback impl) {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public static PreviewImageGeneratorCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  
  /**
   * No-op implementation whose asBinder returns null.
   */
  class Default
    implements PreviewImageGeneratorCallback
  {
    public void onFilePreviewGenerated(ParcelFileDescriptor tempImage)
      throws RemoteException
    {}
    
    public void onError(String errorMessage)
      throws RemoteException
    {}
    
    public IBinder asBinder()
    {
      return null;
    }
  }
}
