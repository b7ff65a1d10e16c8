/*
 * Static helpers that write one object to, and read one object from, an app-private file with Java
 * serialization. Both log and swallow every exception, so callers get no failure signal: saveMap
 * just returns, and restoreMap returns null when the file cannot be opened or read.
 */
package com.norletor.homescreen.services.internal.upload;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timber.log.Timber;

public class SaveFileHelper {
    public static void saveMap(Context context, Object objectToWrite, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any earlier content; an object graph holding a
            // non-serializable value makes writeObject throw, which is only logged.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(objectToWrite);
            os.flush();

            Timber.d("Upload count map written to disk.");
        } catch (Exception e) {
            Timber.d(e, "Exception while saving file upload map.");
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Timber.e("Exception when closing files.");
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T restoreMap(Context context, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        Object object = null;
        try {
            fis = context.openFileInput(fileName);
            is = new ObjectInputStream(fis);

            // Stays null unless readObject returns, which is how restoreMap reports a failed read.
            object = is.readObject();
            if (object != null) {
                is.close();
                fis.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Exception when reading map from file.");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Timber.e(e, "Exception closing file when reading.");
            }
        }
        return (T) object;
    }
}
