package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote image service: each call starts work and returns a task handle, with results reported
 * later through the callback.
 */
public interface ImageGenerator extends IInterface
{
  ImageGeneratorTask generatePreviewImage(String filePath, PreviewImageGeneratorCallback callback)
    throws RemoteException;
  
  ImageGeneratorTask generatePageImages(String filePath, int startPage, int pageCount, PageImagesGeneratorCallback callback)
    throws RemoteException;
  
  public static abstract class Stub extends Binder implements ImageGenerator {
    private static final String DESCRIPTOR = "com.norletor.imagegenerator.ImageGenerator";
    
    /**
     * Transaction codes must stay identical in Stub and Proxy; renumbering breaks peers built
     * against the old values.
     */
    static final int TRANSACTION_generatePreviewImage = 1;
    
    static final int TRANSACTION_generatePageImages = 2;
    
    public Stub()
    {
      attachInterface(this, "com.norletor.imagegenerator.ImageGenerator");
    }
    /*
     * Cast an IBinder object into an ImageGenerator interface, generating a proxy if needed.
     */
    
    public static ImageGenerator asInterface(IBinder obj){
      if (obj == null)
        return null;
      // In the same process this returns the local object, so calls skip parceling entirely.
      IInterface iin = obj.queryLocalInterface("com.norletor.imagegenerator.ImageGenerator");
      if (iin != null && iin instanceof ImageGenerator) {
        return (ImageGenerator)iin;
      }
      return new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
      case 1: {
        // The proxy writes the descriptor token first, so it must be checked before any argument
        // is read.
        data.enforceInterface("com.norletor.imagegenerator.ImageGenerator");
        
        // Arguments are read in the proxy's write order: path, then callback binder.
        String _arg0 = data.readString();
        PreviewImageGeneratorCallback _arg1 = PreviewImageGeneratorCallback.Stub.asInterface(data.readStrongBinder());
        
        ImageGeneratorTask _result = generatePreviewImage(_arg0, _arg1);
        reply.writeNoException();
        // A null task is sent as a null binder, which asInterface on the caller turns back into
        // null.
        reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
        
        return true;
      }
      
      case 2: {
        data.enforceInterface("com.norletor.imagegenerator.ImageGenerator");
        // Read order must match the proxy: path, start page, page count, callback.
        String _arg0 = data.readString();
        int _arg1 = data.readInt();
        int _arg2 = data.readInt();
        PageImagesGeneratorCallback _arg3 = PageImagesGeneratorCallback.Stub.asInterface(data.readStrongBinder());
        
        ImageGeneratorTask _result = generatePageImages(_arg0, _arg1, _arg2, _arg3);
        reply.writeNoException();
        reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
        
        return true;
      }
      
      // Answers with the descriptor; every other unknown code falls through to Binder's default
      // handling.
      case 1598968902: 
        reply.writeString("com.norletor.imagegenerator.ImageGenerator");
        return true;
      }
      
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy implements ImageGenerator
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.norletor.imagegenerator.ImageGenerator";
      }
      
      public ImageGeneratorTask generatePreviewImage(String filePath, PreviewImageGeneratorCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ImageGeneratorTask _result;
        try {
          _data.writeInterfaceToken("com.norletor.imagegenerator.ImageGenerator");
          _data.writeString(filePath);
          _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // Flags 0 make this a blocking call that waits for the reply. A false result means the
          // remote did not handle the code; the default implementation then takes the call if one
          // is set.
          boolean _status = this.mRemote.transact(1, _data, _reply, 0);
          if ((!_status) && (ImageGenerator.Stub.getDefaultImpl() != null)) {
            return ImageGenerator.Stub.getDefaultImpl().generatePreviewImage(filePath, callback);
          }
          // This rethrows an exception written by the remote side. It must come before the result
          // is read, because writeNoException precedes the binder in the reply.
          _reply.readException();
          _result = ImageGeneratorTask.Stub.asInterface(_reply.readStrongBinder());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
      /**
       * maxPageCount is the interface's pageCount; it is written in the same position.
       */
      public ImageGeneratorTask generatePageImages(String filePath, int startPage, int maxPageCount, PageImagesGeneratorCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ImageGeneratorTask _result;
        try {
          _data.writeInterfaceToken("com.norletor.imagegenerator.ImageGenerator");
          _data.writeString(filePath);
          _data.writeInt(startPage);
          _data.writeInt(maxPageCount);
          _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          boolean _status = this.mRemote.transact(2, _data, _reply, 0);
          if ((!_status) && (ImageGenerator.Stub.getDefaultImpl() != null)) {
            return ImageGenerator.Stub.getDefaultImpl().generatePageImages(filePath, startPage, maxPageCount, callback);
          }
          _reply.readException();
          _result = ImageGeneratorTask.Stub.asInterface(_reply.readStrongBinder());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
      public static ImageGenerator sDefaultImpl;
    }
    
    /**
     * One-time setter: any call after a successful set throws, even with null. Null returns false
     * and leaves it unset.
     */
    public static boolean setDefaultImpl(ImageGenerator impl) {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public static ImageGenerator getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  
  /**
   * No-op implementation: returns null tasks and a null binder.
   */
  class Default
    implements ImageGenerator
  {
    public ImageGeneratorTask generatePreviewImage(String filePath, PreviewImageGeneratorCallback callback)
      throws RemoteException
    {
      return null;
    }
    
    public ImageGeneratorTask generatePageImages(String filePath, int startPage, int maxPageCount, PageImagesGeneratorCallback callback)
      throws RemoteException
    {
      return null;
    }
    
    public IBinder asBinder()
    {
      return null;
    }
  }
}
