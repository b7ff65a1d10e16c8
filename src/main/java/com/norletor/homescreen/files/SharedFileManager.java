/*
 * Lazily creates one process-wide IFileManager through the factory on the first getInstance call
 * and returns that same object afterwards. The class lock ensures concurrent first calls create
 * only one, and later contexts are ignored.
 */
package com.norletor.homescreen.files;

import android.content.Context;

import com.norletor.filemanager.FileManagerFactoryKt;
import com.norletor.filemanager.IFileManager;

public class SharedFileManager {
    private static IFileManager mFileManager;

    public static IFileManager getInstance(Context context) {
        synchronized (SharedFileManager.class) {
            if (mFileManager == null) {
                mFileManager = FileManagerFactoryKt.createFileManager(context);
            }

            return mFileManager;
        }
    }
}
