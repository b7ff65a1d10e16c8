/*
 * Deletes files and directories from disk, with extra steps for kapp entries and for files under
 * the temp files directory. deleteFiles hands each path to the private deleteFile(String,
 * Context), which calls deleteFile(Context, File). In that method a plain file is deleted
 * directly. A directory is either removed as a kapp entry, through the content resolver and then
 * on disk, or walked recursively. After a plain file under the temp directory is deleted, an event
 * is published and its parent folder is removed if it is now empty.
 */
package com.norletor.homescreen.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.services.internal.HomeScreenService;
import com.norletor.homescreen.services.internal.events.LocalSlsoFileDeletedEvent;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.PreviewManager;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class DeleteFilesHelper {

    private static final String TAG = "DeleteFilesHelper";

    private DeleteFilesHelper() {
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete fails on
     * a non-empty directory. Only the final delete's result is returned. listFiles returns null
     * for a plain file, so a file passed here is simply deleted.
     */
    private static boolean deleteDirectory(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDirectory(file);
            }
        }

        return directoryToBeDeleted.delete();
    }

    /**
     * Works like the recursive delete above, except that each child recognised as a kapp file goes
     * to deleteKappFile, so nested kapp entries are also removed from the content provider.
     */
    private static boolean deleteDirectory(Context context, File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                Log.d(TAG, "Is kapp file: " + KappFilesHelper.isKappFile(file));
                if (KappFilesHelper.isKappFile(file)) {
                    deleteKappFile(context, file);
                } else {
                    deleteDirectory(context, file);
                }
            }
        }

        return directoryToBeDeleted.delete();
    }

    private static void deleteFile(String filePath, Context context) {
        try {
            Log.d(TAG, "File path is: " + filePath);

            File file = new File(filePath);
            deleteFile(context, file);
            // The check uses contains rather than endsWith, so a path such as "a.pdf.bak" also
            // removes a preview image.
            if (filePath.contains(".notebook")
                    || filePath.contains(".pdf")) {
                PreviewManager.getPreviewFileManager(null).deleteNBPreviewImageFile(filePath);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so deleteFiles goes on to the next path.
            Log.e(TAG, "Exception while deleting file: " + e.getMessage());
        }
    }

    public static void deleteFiles(List<String> paths, Context context) {
        // A null or empty list is logged and ignored, and each null or empty entry is skipped on
        // its own.
        if (paths == null || paths.isEmpty()) {
            Log.e(TAG, "Error, filePaths of the files to delete are invalid.");
            return;
        }

        for (String path : paths) {
            if (path == null || path.isEmpty()) {
                Log.e(TAG, "Error, filePath of the file to delete is invalid: " + path);
                continue;
            }

            deleteFile(path, context);
        }
    }

    public static boolean deleteFile(File file) {
        // A file that does not exist counts as success and returns true.
        if (file.exists()) {
            if (!file.isDirectory()) {
                if (!file.delete()) {
                    Log.e(TAG, "Unable to delete the file: " + file.getAbsolutePath());
                    return false;
                }
            } else {
                if (!deleteDirectory(file)) {
                    Log.e(TAG, "Unable to delete the directory: " + file.getAbsolutePath());
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean deleteFile(Context context, File file) {
        // When the file does not exist, result stays false and an error is logged, while itemType
        // stays empty, so no deletion is reported.
        boolean result = false;
        String itemType = "";
        Log.d(TAG, "File exists: " + file.exists());
        if (file.exists()) {
            if (!file.isDirectory()) {
                result = file.delete();
                // This runs whether or not the delete succeeded.
                publishSLSFileDeletedAndDeleteParentFolderIfNeeded(file);
                itemType = "file";
            } else {
                // A directory recognised as a kapp entry is removed through deleteKappFile instead
                // of the plain recursive delete.
                if (KappFilesHelper.isKappFile(file)) {
                    deleteKappFile(context, file);
                    result = file.delete();
                    itemType = "Kapp file";
                } else {
                    result = deleteDirectory(context, file);
                    itemType = "directory";
                }
            }
        }
        if (!result) {
            Log.e(TAG, "Unable to delete the file: " + file.getAbsolutePath());
        }
        // The item type is reported only for an item that existed, even if its delete failed.
        if (!itemType.equals("")) {
            MixPanelUtil.sendItemDeleted(context, itemType);
        }
        return result;
    }

    public static void publishSLSFileDeletedAndDeleteParentFolderIfNeeded(File file) {
        String tempFilesDirectory = Constants.getSMARTAccountTempFilesDir();
        String filePath = file.getAbsolutePath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // This is a plain string prefix match. For example, with temp dir "/x/tmp", the file
        // "/x/tmp/a/b" matches.
        if (filePath.startsWith(tempFilesDirectory)) {
            // Notify that a SLSO file was deleted
            HomeScreenService.getEventBusPublisher().publish(new LocalSlsoFileDeletedEvent(file.getAbsolutePath()));

            // Delete the parent folder if it is now empty, unless it is the temp folder itself
            File tempFolder = new File(Constants.getSMARTAccountTempFilesDir());
            String parentFolderPath = file.getParent();
            // With temp dir "/x/tmp", deleting "/x/tmp/b" nulls the parent so the temp folder is
            // kept. Deleting "/x/tmp/a/b" checks "/x/tmp/a". Only one level up is checked.
            if (Objects.equals(tempFolder.getAbsolutePath(), parentFolderPath)) {
                parentFolderPath = null;
            }
            if (parentFolderPath != null) {
                deleteDirectoryIfEmpty(parentFolderPath);
            }
        }
    }

    private static void deleteKappFile(Context context, File file) {
        long id = KappFilesHelper.getId(file.getName());
        // An id of -1 leaves both the provider row and the folder untouched.
        if (id == -1) {
            return;
        }
        Uri urlToDelete = Uri.parse("content://com.norletor.enw.kapp.whiteboard/entries" + Constants.SEPARATOR + id);
        context.getContentResolver().delete(urlToDelete, null, null);
        // Whatever is still on disk after the provider delete is removed recursively.
        if (file.exists()) {
            deleteDirectory(file);
        }
    }

    /**
     * Delete a directory only if it is empty
     *
     * @param directory the directory to delete
     */
    public static void deleteDirectoryIfEmpty(File directory) {
        try {
            // If directory does not exist or is not a directory
            if (!directory.exists() || !directory.isDirectory()) {
                return;
            }

            // Check if empty
            String[] list = directory.list();
            // list returns null on an I/O error, so in that case nothing is deleted.
            if (list != null && list.length == 0) {
                // Delete the empty directory
                if (!directory.delete()) {
                    Log.e(TAG, "Unable to delete the empty folder: " + directory.getAbsolutePath());
                } else {
                    Log.d(TAG, "deleteDirectoryIfEmpty successfully deleted: " + directory.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while deleting the folder: " + e.getMessage());
        }
    }

    /**
     * Delete a directory only if it is empty
     */
    public static void deleteDirectoryIfEmpty(String directoryPath) {
        // A null or empty path is ignored.
        if (!TextUtils.isEmpty(directoryPath)) {
            File file = new File(directoryPath);
            deleteDirectoryIfEmpty(file);
        }
    }
}
