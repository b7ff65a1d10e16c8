package com.norletor.homescreen.utils;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.imagegenerator.ImageGenerator;
import com.norletor.imagegenerator.PreviewImageGeneratorCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * NBPImageGeneratorManager is singleton class used to handle image generator
 * service & its callback by managing NBPImageGeneratorListener.
 */
public class NBPImageGeneratorManager {

    private static final String TAG = NBPImageGeneratorManager.class.getSimpleName();
    private static NBPImageGeneratorManager mNBPImageGeneratorManagerInstance = null;
    /**
     * Keyed by file path, so adding a second listener for the same path replaces the first. The
     * map is created together with the instance.
     */
    private static Map<String, NBPImageGeneratorListener> mNBPImageGeneratorListenerList = null;
    private ImageGenerator mImageGenerator;

    /**
     * Method to allow access to the single NBPImageGeneratorManager instance.
     *
     * @return NBPImageGeneratorManager instance.
     */
    public static synchronized NBPImageGeneratorManager getNBPImageGeneratorManagerInstance() {
        if (mNBPImageGeneratorManagerInstance == null) {
            mNBPImageGeneratorManagerInstance = new NBPImageGeneratorManager();
            // The map is created only here, so the instance methods depend on the instance having
            // been obtained through this accessor.
            mNBPImageGeneratorListenerList = new HashMap<>();
        }

        return mNBPImageGeneratorManagerInstance;
    }

    private NBPImageGeneratorManager() {
    }

    /**
     * Used to attach the ImageGenerator service.
     */
    public synchronized void attachNBPImageGenerator(ImageGenerator imageGenerator) {
        mImageGenerator = imageGenerator;
    }

    /**
     * Used to add new NBPImageGeneratorListener in its list.
     *
     * @param path                      the file path which is fetched from the NB file object.
     * @param NBPImageGeneratorListener the interface to handle the ImageGenerator callback.
     */
    public synchronized void addNBPImageGeneratorListener(String path, NBPImageGeneratorListener NBPImageGeneratorListener) {
        // Empty or null paths and null listeners are ignored and not stored.
        if (!TextUtils.isEmpty(path) && NBPImageGeneratorListener != null) {
            mNBPImageGeneratorListenerList.put(path, NBPImageGeneratorListener);
        }
    }

    /**
     * Used to remove a NBPImageGeneratorListener from its list.
     *
     * @param path the file path which is fetched from the NB file object and used to
     *             identify its listener from list for removal.
     */
    public synchronized void removeNBPImageGeneratorListener(String path) {
        if (mNBPImageGeneratorListenerList.containsKey(path)) {
            mNBPImageGeneratorListenerList.remove(path);
        }
    }

    /**
     * Used to handle ImageGnerator service properly by passing appropriate
     * required parameters.
     *
     * @param path the file path which is fetched from the NB file object.
     */
    public synchronized void generatorPreviewImage(final String path) {
        // With no attached generator or no path, the request is dropped and no listener is ever
        // called.
        if (path != null && mImageGenerator != null) {
            try {
                mImageGenerator.generatePreviewImage(path, new PreviewImageGeneratorCallback.Stub() {
                    @Override
                    public void onFilePreviewGenerated(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                        // The listener is looked up when the result arrives, not when the request
                        // is made. A listener removed in between is not called, and one added in
                        // between is.
                        NBPImageGeneratorListener NBPImageGeneratorListener = mNBPImageGeneratorListenerList.get(path);
                        if (NBPImageGeneratorListener != null) {
                            NBPImageGeneratorListener.onNBPreviewFileReady(path, parcelFileDescriptor);
                        }
                    }

                    @Override
                    public void onError(String s) throws RemoteException {
                        // Errors are only logged. The listener for this path gets no call.
                        Log.e(TAG, "Image generator Service error: " + s);
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception: " + e);
            }
        }
    }

    public interface NBPImageGeneratorListener {
        void onNBPreviewFileReady(String path, ParcelFileDescriptor nbPreviewFileDescriptor);
    }
}
