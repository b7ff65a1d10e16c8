package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Receives page images from the generator. Proxy calls use flag 1 (one-way), so the sender does
 * not wait and gets no exceptions back from the receiver.
 */
public interface PageImagesGeneratorCallback
  extends IInterface
{
  void onImagesGenerated(int totalPageCount, int startPage, ParcelFileDescriptor[] fileDescriptors)
    throws RemoteException;
  
  void onError(String errorMessage)
    throws RemoteException;
  
  public static abstract class Stub extends Binder implements PageImagesGeneratorCallback {
    private static final String DESCRIPTOR = "com.norletor.imagegenerator.PageImagesGeneratorCallback";
    static final int TRANSACTION_onImagesGenerated = 1;
    static final int TRANSACTION_onError = 2;
    
    public Stub()
    {
      attachInterface(this, "com.norletor.imagegenerator.PageImagesGeneratorCallback");
    }
    /*
     * Cast an IBinder object into an PageImagesGeneratorCallback interface, generating a proxy if needed.
     */
    
    public static PageImagesGeneratorCallback asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.norletor.imagegenerator.PageImagesGeneratorCallback");
      if (iin != null && iin instanceof PageImagesGeneratorCallback) {
        return (PageImagesGeneratorCallback)iin;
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
        data.enforceInterface("com.norletor.imagegenerator.PageImagesGeneratorCallback");
        
        // The reads follow the proxy's order: total page count, start page, then the descriptor
        // array.
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        
        // Yields null when the sender wrote a null array.
        ParcelFileDescriptor[] _arg2 = data.createTypedArray(ParcelFileDescriptor.CREATOR);
        onImagesGenerated(_arg0, _arg1, _arg2);
        return true;
      }
      
      case 2: {
        data.enforceInterface("com.norletor.imagegenerator.PageImagesGeneratorCallback");
        
        String _arg0 = data.readString();
        
        onError(_arg0);
        return true;
      }
      
      case 1598968902: 
        reply.writeString("com.norletor.imagegenerator.PageImagesGeneratorCallback");
        return true;
      }
      
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy implements PageImagesGeneratorCallback
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.norletor.imagegenerator.PageImagesGeneratorCallback";
      }
      
      /**
       * Parameters are matched by position: newPageCount travels as totalPageCount and
       * oldPageCount as startPage.
       */
      public void onImagesGenerated(int newPageCount, int oldPageCount, ParcelFileDescriptor[] tempImages) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.norletor.imagegenerator.PageImagesGeneratorCallback");
          _data.writeInt(newPageCount);
          _data.writeInt(oldPageCount);
          // With flags 0, writing does not close the descriptors; the sender keeps ownership of
          // its copies.
          _data.writeTypedArray(tempImages, 0);
          // There is no reply parcel because the call is one-way and returns without waiting for
          // onImagesGenerated to run.
          boolean _status = this.mRemote.transact(1, _data, null, 1);
          // The default implementation is used only when the remote side reports the code as
          // unhandled.
          if ((!_status) && (PageImagesGeneratorCallback.Stub.getDefaultImpl() != null)) {
            PageImagesGeneratorCallback.Stub.getDefaultImpl().onImagesGenerated(newPageCount, oldPageCount, tempImages);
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
          _data.writeInterfaceToken("com.norletor.imagegenerator.PageImagesGeneratorCallback");
          _data.writeString(errorMessage);
          boolean _status = this.mRemote.transact(2, _data, null, 1);
          if ((!_status) && (PageImagesGeneratorCallback.Stub.getDefaultImpl() != null)) {
            PageImagesGeneratorCallback.Stub.getDefaultImpl().onError(errorMessage);
            return;
          }
        } finally {
          _data.recycle();
        }
      }
      
      public static PageImagesGeneratorCallback sDefaultImpl;
    }
    
    /**
     * One-time setter: any call after a successful set throws, even with null. Null returns false.
     */
    public static boolean setDefaultImpl(PageImagesGeneratorCallback impl) {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public static PageImagesGeneratorCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  
  /**
   * No-op implementation whose asBinder returns null.
   */
  class Default
    implements PageImagesGeneratorCallback
  {
    public void onImagesGenerated(int newPageCount, int oldPageCount, ParcelFileDescriptor[] tempImages) throws RemoteException {}
    
    public void onError(String errorMessage)
      throws RemoteException
    {}
    
    public IBinder asBinder()
    {
      return null;
    }
  }
}
