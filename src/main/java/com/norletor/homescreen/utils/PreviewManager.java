/*
 * Keeps preview images on disk under a "previews" folder below the root passed to the first
 * getPreviewFileManager call, with a CS subfolder for images fetched from remote URLs. Shortcut
 * previews are written as PNG into a per-shortcut-id subfolder, and their relative path is stored
 * in AppDatabase's preview table on a background thread; getImageForShortcut reads that path back
 * and decodes a downsampled bitmap. Remote previews are downloaded with Picasso inside RxJava
 * Singles: a sidecar file holding the last preview URL is compared with the requested one, and old
 * files are replaced only on a mismatch or a missing image, after which the access time is
 * recorded in CsDatabase. Notebook previews sit directly in previewRoot, named by flattening the
 * notebook path with trimFileName. Most file-touching methods synchronize on the one shared
 * instance.
 */
package com.norletor.homescreen.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.norletor.homescreen.R;
import com.norletor.homescreen.files.DeleteFilesHelper;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.CsDatabase;
import com.norletor.homescreen.provider.database.CsPreviewInfo;
import com.norletor.homescreen.provider.database.CsPreviewInfoDao;
import com.norletor.homescreen.provider.database.Preview;
import com.norletor.homescreen.provider.database.Shortcut;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class PreviewManager {
    /**
     * Set once in the constructor; every shortcut, notebook and CS path is resolved against it.
     */
    private File previewRoot;
    private File csPreviewRoot;
    /**
     * Created lazily by getPreviewFileManager and never replaced, so the root given on the first
     * call stays in effect.
     */
    private static PreviewManager previewManagerInstance;

    /**
     * A CS image file is named notebook URL + this suffix + creation time in milliseconds, so
     * lookups and deletes match by prefix whatever the timestamp.
     */
    public static final String previewFileSuffix = "_preview_";
    /**
     * The sidecar named notebook URL + this suffix holds the preview URL the current CS image was
     * downloaded from.
     */
    public static final String previewUrlFileSuffix = "_previewUrl";
    private static final String CS_PREVIEW_FOLDER = "CS";

    private static final String IMAGES_FOLDER = "previews";
    private static final String DEFAULT_PREVIW_FILENAME = "default_preview.png";


    /**
     * Only the first call's appRoot is used; later calls get the existing instance and their
     * argument is ignored.
     */
    public static synchronized PreviewManager getPreviewFileManager(File appRoot) {
        if(previewManagerInstance == null){
            previewManagerInstance = new PreviewManager(appRoot);
        }
        return previewManagerInstance;
    }

    /**
     * The null argument only has no effect once the instance already exists, so this depends on an
     * earlier call with the real root.
     */
    public static File getCsPreviewFolder() {
        return getPreviewFileManager(null).csPreviewRoot;
    }

    /**
     * mkdirs creates previewRoot and any missing parents first, so the single-level mkdir for the
     * CS folder then has its parent in place; neither throws when the folder already exists.
     */
    private PreviewManager(File previewsRoot) {
        previewRoot = new File(previewsRoot, IMAGES_FOLDER);
        csPreviewRoot = new File(previewRoot, CS_PREVIEW_FOLDER);

        try{
            previewRoot.mkdirs(); //create directory
            csPreviewRoot.mkdir();
        } catch (Exception e){
            Timber.e(e,"Exception while creating root directory.");
        }
    }


    /**
     * Opens previewRoot/<shortcutId>/default_preview.png for writing, creating the id folder when
     * needed and truncating any existing file; for id 42 that is previews/42/default_preview.png.
     * Returns null on failure, and the caller owns and must close the stream.
     */
    private FileOutputStream getDefaultPreviewFileOutStream(long shortcutId) {
        try {

            //create directory
            String path = Long.toString(shortcutId);
            File imagesDir = new File(previewRoot, path);
            if(!imagesDir.exists()) {
                imagesDir.mkdirs();
            }

            //create file
            File image = new File(imagesDir, DEFAULT_PREVIW_FILENAME);
            return new FileOutputStream(image);

        } catch (Exception e) {
            Timber.e(e, "Exception creating preview file.");
        }
        return null;
    }

    /**
     * Resolves url against previewRoot and decodes it, so a table path such as
     * "42/default_preview.png" works here; returns null when the file is absent or cannot be
     * decoded.
     */
    public Bitmap getDefaultPreviewFileOutStream(String url){
        Bitmap bitmap = null;
        try {
            File imagesDir = new File(previewRoot, url);
            if(imagesDir.exists()) {
                String imagePath = imagesDir.getAbsolutePath();
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Flattens a path into one file name inside previewRoot: "/" becomes "_", "#" becomes "-", "%"
     * becomes "$", and a ".notebook" ending becomes ".png". For example
     * "/sdcard/Docs/a#1.notebook" gives "_sdcard_Docs_a-1.png".
     */
    private static String trimFileName(String notebookName) {
        notebookName = notebookName.replace("/", "_");
        notebookName = notebookName.replace("#", "-");
        notebookName = notebookName.replace("%", "$");
        if (notebookName.endsWith(".notebook")) {
            notebookName = notebookName.replace(".notebook", ".png");
        }
        return notebookName;
    }

    /**
     * Creates nothing on disk; the File only names the location, and callers decide whether to
     * write, delete or rename it.
     */
    public synchronized File getSupportedPreviewImageFile(String notebookName) {
        File image = new File(previewRoot, trimFileName(notebookName));
        return image;
    }

    /**
     * The deletion runs when this method is called, not on subscription, because Single.just
     * receives an already computed value. Matching on the bare notebook URL removes the
     * timestamped images and the URL sidecar alike.
     */
    public synchronized Single<Boolean> deleteCsPreviewFiles(String notebookUrl){
        return Single.just(deleteFileWithPrefix(notebookUrl));
    }


    /**
     * Returns false only when the CS folder cannot be listed or a delete throws; the loop stops
     * there. A delete that merely returns false still counts as success.
     */
    private synchronized boolean deleteFileWithPrefix(final String prefix){
        File[] list = csPreviewRoot.listFiles();
        if(list == null){
            return false;
        }
        for(File file : list){
            if(file.getName().startsWith(prefix)){
                try{
                    file.delete();
                } catch(Exception e){
                    Timber.d(e, "Exception while deleting cs preview file");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The URL sidecar is written inside map, so it happens only after the image was saved and the
     * new URL is not recorded when the download fails.
     */
    private Single<File> savePreviewAndUrl(final File previewFile, final String notebookUrl, final String previewUrl,
                                                        int width, int height){


        return savePreview(previewFile, previewUrl, width, height)
                .map(file -> {
                    savePreviewUrl(notebookUrl, previewUrl);
                    return file;
                });
    }

    /**
     * Result of the remote lookup: csId is the notebook URL, and changed is false when the cached
     * file was reused and true when a new one was downloaded.
     */
    public static class CachedFileStatus{
        public final String csId;
        public final File file;
        public boolean changed;

        public CachedFileStatus(final String csId, final File file, boolean changed) {
            this.csId = csId;
            this.file = file;
            this.changed = changed;
        }
    }

    /**
     * Drops the changed flag for callers that only need the file.
     */
    public Single<File> getSupportedPreviewImageFileFromRemote(String notebookUrl, String previewUrl, int width, int height){
        return getSupportedPreviewImageFileStatusFromRemote(notebookUrl, previewUrl, width, height)
                .map(status -> status.file);
    }

    /**
     * Stores the current time as the last access for this notebook URL, inserting a row on first
     * use; errors are only logged, so they never fail the surrounding Single.
     */
    private void updateOrInsertPreview(final String notebookUrl){
        try{
            CsPreviewInfoDao previewInfoDao = CsDatabase.getCsDatabase().csPreviewInfoDao();
            CsPreviewInfo preview = previewInfoDao.getWithId(notebookUrl);
            if(preview != null) {
                preview.lastAccessTime = new Date().getTime();
                previewInfoDao.updateCsPreviewInfo(preview);
            } else {
                previewInfoDao.insert(new CsPreviewInfo(notebookUrl, new Date().getTime()));
            }
        } catch(Exception e)
        {
            Timber.e(e, "Update cs preview last access time failed.");
        }

    }

    /**
     * Nothing runs until subscription, and no scheduler is set here, so the subscriber chooses the
     * thread for the download.
     */
    public Single<CachedFileStatus> getSupportedPreviewImageFileStatusFromRemote(String notebookUrl, String previewUrl, int width, int height){
        return isPreviewUrlValid(notebookUrl, previewUrl)
            .flatMap(urlTheSame -> {
                // Takes the first file whose name starts with url + "_preview_", or null.
                File previewFile = getPreviewFileOnDisk(notebookUrl);
                // The cache is reused only when the stored URL equals previewUrl and an image
                // exists. Otherwise every url + "_preview_" file is deleted first and a new
                // timestamped name is used, so getPreviewFileOnDisk's first-match search cannot
                // return a stale image.
                if(urlTheSame && previewFile != null && previewFile.exists()){
                    updateOrInsertPreview(notebookUrl);
                    return Single.just(new CachedFileStatus(notebookUrl, previewFile, false));
                } else {
                    //delete all previous preview files
                    deleteFileWithPrefix(notebookUrl + previewFileSuffix);
                    //save preview file
                    return savePreviewAndUrl(getPreviewFile(notebookUrl), notebookUrl, previewUrl, width, height)
                            .flatMap(file -> {
                                // Access time is recorded only after the download and the sidecar
                                // write succeeded; on an error the Single fails and the row is
                                // left as it was.
                                updateOrInsertPreview(notebookUrl);
                                return Single.just(new CachedFileStatus(notebookUrl, file, true));
                            });
                }
            });

    }

    /**
     * Downloads on the io scheduler and only logs the outcome on the main thread. Nothing is
     * downloaded when a file named notebookUrl already exists in previewRoot or when url is null.
     */
    public void saveAppPreview(String notebookUrl, String url, int width, int height){
        File appPreviewImageFile = new File(previewRoot, notebookUrl);
        if(!appPreviewImageFile.exists() && url != null) {
            savePreview(appPreviewImageFile, url, width, height)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        Timber.d("file downloaded");
                    }, error -> {
                        Timber.e("Can't save preview");
                        error.printStackTrace();
                    });
        }
    }

    /**
     * Runs on a new thread, so the write methods return before the row is stored. The path is
     * relative to previewRoot (id 42 stores "42/default_preview.png"), and an update count of zero
     * means no row exists yet, so one is inserted.
     */
    private void updatePreviewTable(long shortcutId, final AppDatabase dataBase) {

        Thread addPreviewToDbThread = new Thread(() -> {

            try {
                String CS_IMAGE_URL = Long.toString(shortcutId) + "/" + DEFAULT_PREVIW_FILENAME;

                int rowId = dataBase.previewDao().updatePreviewPath(shortcutId, CS_IMAGE_URL);
                if (rowId <= 0) {
                    Preview obj = new Preview();
                    obj.srefid = shortcutId;
                    obj.previewPath = CS_IMAGE_URL;
                    dataBase.previewDao().insert(obj);
                }
            } catch (Exception e) {
                Timber.e(e, "Exception wile inserting into preview table.");
            }
        });
        addPreviewToDbThread.start();
    }

    /**
     * Returns true once the bytes are written and the table update has started; the database write
     * finishes later on its own thread.
     */
    public synchronized boolean writeImageBytesForShortcut(AppDatabase dataBase, long shortcutId, byte[] previewData) {
        boolean isSuccessful = true;
        FileOutputStream out = getDefaultPreviewFileOutStream(shortcutId);
        if (out == null) {
            return false;
        }

        try {
            out.write(previewData);

            updatePreviewTable(shortcutId, dataBase);

        } catch (Exception e) {
            Timber.e(e, "Exception while writing image bytes: ");
            isSuccessful = false;
        } finally {
            FileUtils.flushAndCloseStream(out);
        }

        return isSuccessful;
    }

    /**
     * Copies the descriptor's content into the shortcut's default preview file, then records the
     * path in the preview table; the descriptor is closed on every path after the output stream
     * opened.
     */
    public synchronized boolean writeImageBytesForShortcut(AppDatabase dataBase, long shortcutId, ParcelFileDescriptor previewData) {
        boolean isSuccessful = true;
        FileOutputStream out = getDefaultPreviewFileOutStream(shortcutId);
        FileInputStream in = null;

        if (out == null)
            return false;

        // The output stream is already open at this point, which has truncated any earlier
        // preview, so it is closed before returning false.
        if (previewData == null) {
            FileUtils.flushAndCloseStream(out);
            if(previewData != null){
                try {
                    previewData.close();
                } catch(Exception e){}
            }
            return false;
        }

        try {
            in = new FileInputStream(previewData.getFileDescriptor());

            // Copies in chunks of up to 40000 bytes until read returns -1 at the end of the
            // stream; only len bytes of each chunk are written because a read may fill the buffer
            // only partly.
            byte[] buff = new byte[40000];
            int len;

            while ((len = in.read(buff)) != -1){// read from fd, write to newly created file.
                out.write(buff, 0, len);
            }

            //Update the database with the preview path
            updatePreviewTable(shortcutId, dataBase);

        } catch (Exception e) {
            Timber.e(e, "Exception while writing preview image to file.");
            isSuccessful = false;
        } finally {
            // Output is flushed and closed first, then the input stream, then the descriptor;
            // close errors are swallowed so they cannot change the result.
            FileUtils.flushAndCloseStream(out);
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if(previewData != null){
                try {
                    previewData.close();
                } catch(Exception e){}
            }
        }

        return isSuccessful;
    }

    /**
     * Ids of zero or less are rejected. A null bitmap means the preview is removed: the table row
     * is deleted synchronously and the id folder removed, and this counts as success.
     */
    public synchronized boolean writeImageBytesForShortcut(AppDatabase dataBase, long shortcutId, Bitmap previewBitmap) {
        boolean isSuccessful = true;
        if (shortcutId <= 0) {
            return false;
        }
        if(previewBitmap == null){
            dataBase.previewDao().deleteWithShortcutId(shortcutId);
            deleteImageForShortcut(shortcutId);
            return true;
        }
        FileOutputStream out = getDefaultPreviewFileOutStream(shortcutId);
        if(out == null){
            return false;
        }
        try {
            // PNG is lossless, so the quality argument of 100 is ignored by the encoder.
            previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            updatePreviewTable(shortcutId, dataBase);

        } catch (Exception e) {
            Timber.e(e, "Exception while writing image.");
            isSuccessful = false;
        } finally {

            FileUtils.flushAndCloseStream(out);
        }

        return isSuccessful;
    }


    /**
     * Children are deleted before their directory because File.delete cannot remove a directory
     * that still has content.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }


    /**
     * Removes previewRoot/<shortcutId> with everything in it but leaves the preview table row
     * alone. Returns true even when the folder did not exist, since only an exception counts as
     * failure.
     */
    public synchronized boolean deleteImageForShortcut(long shortcutId) {
        boolean isSuccessful = true;
        try {
            String path = Long.toString(shortcutId);
            File imagesDir = new File(previewRoot, path);
            deleteRecursive(imagesDir);
        } catch (Exception e) {
            Timber.e(e, "Exception while deleting image.");
            isSuccessful = false;
        }

        return isSuccessful;
    }


    /**
     * Uses the first row for the id, resolves its path against previewRoot and decodes it scaled
     * toward the card size from the dimension resources. Returns null when there is no row, the
     * path is empty, the file is missing or decoding runs out of memory.
     */
    public synchronized Bitmap getImageForShortcut(Context context, AppDatabase dataBase, long shortcutId) {
        Bitmap image = null;
        final Resources res = context.getResources();

        int cardViewWidth  = res.getDimensionPixelSize(R.dimen.web_app_preview_width);
        int cardViewHeight = res.getDimensionPixelSize(R.dimen.web_app_preview_height);

        try {
            List<Preview> list = dataBase.previewDao().getWithId(shortcutId);
            if(list.size() == 0){
                return null;
            }

            Preview previewobj = list.get(0);

            String previewPath = previewobj.previewPath;

            if (previewPath != null && previewPath.length() != 0) {
                File file = new File(previewRoot, previewPath);
                if (file.exists()) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // The first decode only fills options.outWidth and outHeight without
                    // allocating pixels, which calculateInSampleSize needs before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    options.inSampleSize = calculateInSampleSize(options, cardViewWidth, cardViewHeight);
                    options.inJustDecodeBounds = false;

                    try {
                        image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    } catch (OutOfMemoryError e) {
                        Timber.e("Out of memory while decoding preview file for shortcut id: %d", shortcutId);
                    }

                } else {
                    Timber.e("Preview path in preview table does not exists");
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Exception while getting image.");
        }

        return image;

    }

    /**
     * Copies the descriptor into the notebook preview in previewRoot and, when shortcutId is
     * non-zero, into that shortcut's default preview in the same loop, so both files receive the
     * same bytes. The notebook preview is opened before the null check, so it is created or
     * truncated even when false is returned; the preview table is not updated here.
     */
    public synchronized boolean writeSupportedPreviewImageFile(String notebookPath,
                                                               ParcelFileDescriptor file,
                                                               long shortcutId) {
        boolean isSuccessful = true;

        FileOutputStream previewImageFile = null;
        FileOutputStream defaultPreviewFile = null;
        FileInputStream in = null;


        try {
            previewImageFile = new FileOutputStream(getSupportedPreviewImageFile(notebookPath));
            if (file == null) {
                FileUtils.flushAndCloseStream(previewImageFile);

                if(shortcutId != 0)
                    FileUtils.flushAndCloseStream(defaultPreviewFile);

                if(file != null){
                    try {
                        file.close();
                    } catch(Exception e){}
                }
                return false;
            }

            if(shortcutId != 0) {
                defaultPreviewFile = getDefaultPreviewFileOutStream(shortcutId);
                if (defaultPreviewFile == null) {
                    FileUtils.flushAndCloseStream(previewImageFile);

                    if(shortcutId != 0)
                        FileUtils.flushAndCloseStream(defaultPreviewFile);

                    if(file != null){
                        try {
                            file.close();
                        } catch(Exception e){}
                    }
                    return false;
                }
            }

            in = new FileInputStream(file.getFileDescriptor());

            byte[] buff = new byte[40000];
            int len;

            while ((len = in.read(buff)) != -1){// read from fd, write to newly created file.
                previewImageFile.write(buff, 0, len);
                if(shortcutId != 0) {
                    defaultPreviewFile.write(buff, 0, len);
                }
            }

        } catch (Exception e) {
            Timber.e(e, "Exception while writing preview image to file.");
            isSuccessful = false;

        } finally {

            // With shortcutId 0 the default preview stream was never opened, so only the notebook
            // preview, the input stream and the descriptor are closed.
            FileUtils.flushAndCloseStream(previewImageFile);
            if(shortcutId != 0)
                FileUtils.flushAndCloseStream(defaultPreviewFile);
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if(file != null){
                try {
                    file.close();
                } catch(Exception e){}
            }

        }


        return isSuccessful;
    }


    /**
     * Notebook previews named by trimFileName are plain files here, while shortcut previews sit in
     * per-id folders, so only notebook previews are removed.
     */
    public synchronized void deletePreviewImageFilesForUSB() {
        if (previewRoot.isDirectory()) {

            File[] fileArray = previewRoot.listFiles();
            for (File file: fileArray) {
                String fileName = file.getName();
                // Directories (including the CS preview folder) and previews whose
                // name contains "_SMART_board_files_" are kept
                if (!file.isDirectory() && !fileName.contains("_SMART_board_files_")) {
                    DeleteFilesHelper.deleteFile(file);
                }
            }
        }
    }

    /**
     * Deletes the preview image associated with the given nb file.
     *
     * @param nbFileName: name of the nb whose preview needs to be deleted.
     */
    public synchronized void deleteNBPreviewImageFile(String nbFileName) {
        DeleteFilesHelper.deleteFile(getSupportedPreviewImageFile(nbFileName));
    }

    /**
     * Both names pass through trimFileName, so notebook paths are expected; an already flattened
     * name, as renamePreviewsInFolder passes, comes through unchanged unless it contains "#" or
     * "%". renameTo's result is ignored, so a missing old preview leaves nothing renamed.
     */
    synchronized void renameNBPreviewImageFile(String newFileName, String oldFileName) {
        File oldNBPreviewFile = getSupportedPreviewImageFile(oldFileName);
        File newNBPreviewFile = getSupportedPreviewImageFile(newFileName);
        oldNBPreviewFile.renameTo(newNBPreviewFile);
    }

    String getPreviewPathForNBPFile(AppDatabase dataBase, long shortcutId) {
        String mPreviewPath = null;

        Shortcut appData = dataBase.shortcutDao().getWithId(shortcutId);

        if (appData == null) {
            return null;
        }

        // Only CS files and local files have previews on disk
        if(FileUtils.isFileFromCS(appData.uri)){
            String notebookId = appData.uri.replace("content://vnd.smart.notebookplayer.cs/", "");
            File preview = getPreviewFileOnDisk(notebookId);
            if(preview != null){
                mPreviewPath = "file://" + preview.getAbsolutePath();
            }
        } else if (FileUtils.isLocalFile(appData.uri)) {
            // The branch is chosen by appData.uri, but the local file itself is found through
            // appData.path.
            File file = new File(appData.path);
            if (file.exists()) {
                String fileLocation = file.getParentFile().getPath();
                String fileName = file.getName();
                if (fileName.startsWith(Constants.DOT)) {
                    fileName = fileName.substring(1);
                }
                String lastPath = fileLocation + Constants.SEPARATOR + fileName;
                String pathReplacedWithUnderscore = trimFileName(lastPath);
                String previewPath = previewRoot + Constants.SEPARATOR + pathReplacedWithUnderscore;
                // Check if preview exists for given fileName or not
                File previewFile = new File(previewPath);
                // A preview older than the file itself may be outdated, so it is not used.
                if (previewFile.exists() && previewFile.lastModified() > file.lastModified()) {
                    mPreviewPath = "file://" + previewPath;
                }
            }
        }
        return mPreviewPath;
    }

    /**
     * Builds the URI without checking that the preview exists, unlike the overload that reads the
     * database.
     */
    public String getPreviewPathForNBPFile(String nbfilePath) {
        return "file://" + previewRoot + Constants.SEPARATOR + trimFileName(nbfilePath);
    }


    /**
     * Renames the existing previews of the notebooks and pdfs in the given folder to match the folder's path.
     *
     * @param newFolder  the folder containing the files
     */
    void renamePreviewsInFolder(File newFolder) {
        // Renames previews to the name trimFileName would give for the folder's path. For folder
        // "/sdcard/New" with "a.notebook", the first png in previewRoot whose name contains "a"
        // becomes "_sdcard_New_a.png".
        String[] notebooks = newFolder.list(((dir, name) -> name.endsWith("notebook") || name.endsWith("pdf")));
        File[] previews = previewRoot.listFiles(file -> file.getName().contains(".png") && !file.isDirectory());
        // Either listing is null when its folder cannot be read, and then nothing is renamed.
        if (notebooks != null && previews != null) {
            for (String notebook : notebooks) {
                String[] notebookName = notebook.split(".notebook|.notebook");
                // A name such as ".notebook" splits into no parts and is skipped, since an empty
                // base would match every preview.
                if (notebookName.length == 0 || TextUtils.isEmpty(notebookName[0])) {
                    continue;
                }
                for (File preview : previews) {
                    String previewName = preview.getName();
                    if (previewName.contains(notebookName[0])) {
                        renameNBPreviewImageFile(newFolder.getPath().replace("/", "_") + "_" + notebookName[0] + ".png",
                                previewName);
                        // Only the first matching preview in listing order is renamed for each
                        // notebook.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Picks the largest power of two that keeps both decoded sides at or above the request. For a
     * 2000x1000 image and 500x250 requested, halves are 1000x500: 1 passes (500>=250, 1000>=500)
     * giving 2, 2 passes (250>=250, 500>=500) giving 4, 4 fails (125<250), so 4 is returned and
     * the bitmap decodes at 500x250. An image already within the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw width and height of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Runs on subscription; sizes of zero or less fail before any download. Picasso's get() blocks
     * and must not be called on the main thread, so this is subscribed off it, as saveAppPreview
     * does with the io scheduler. The bitmap is resized to exactly width by height and written as
     * PNG.
     */
    private synchronized Single<File> savePreview(final File previewFile, final String url, int width, int height){
        return Single.create(emitter -> {
            if(width <= 0 || height <= 0){
                emitter.tryOnError(new Exception("Bitmap doesn't have appropriate dimensions."));
                return;
            }

            Bitmap bmp = null;
            try{
                bmp = Picasso.get().load(url).resize(width, height).get();
            } catch(Exception e){
                // tryOnError, unlike onError, does nothing once the Single has already terminated.
                emitter.tryOnError(e);
            }
            if(bmp == null){
                emitter.tryOnError(new Exception("Bitmap is null."));
                return;
            }
            try(FileOutputStream fos = new FileOutputStream(previewFile)){
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                emitter.onSuccess(previewFile);
            } catch(OutOfMemoryError | Exception e) {
                emitter.tryOnError(e);
            }
        });
    }

    private File getPreviewUrlFile(final String nbUrl){
        File file = new File(csPreviewRoot, nbUrl + previewUrlFileSuffix);
        return file;
    }
    /**
     * The current time makes each download's name unique, for example "abc_preview_" followed by
     * the milliseconds for notebook URL "abc".
     */
    private File getPreviewFile(final String nbUrl){
        String fileName = nbUrl + previewFileSuffix + System.currentTimeMillis();
        File file = new File(csPreviewRoot, fileName);
        return file;
    }

    /**
     * Returns the first file in the CS folder whose name starts with url + "_preview_", in listing
     * order, or null when there is none or the folder cannot be listed. The sidecar
     * "abc_previewUrl" does not match "abc_preview_" because the character after "_preview" is
     * "U", not "_".
     */
    public synchronized File getPreviewFileOnDisk(final String nbUrl){
        String fileName = nbUrl + previewFileSuffix;
        File[] list = csPreviewRoot.listFiles();
        if(list == null){
            return null;
        }
        for(File file : list){
            if(file.getName().startsWith(fileName)){
                return file;
            }
        }
        return null;
    }

    /**
     * Overwrites the sidecar with the UTF-8 bytes of the preview URL and returns false if writing
     * throws.
     */
    private synchronized boolean savePreviewUrl(final String nbUrl, final String previewUrl){
        File file = getPreviewUrlFile(nbUrl);
        boolean isSuccessful =  true;
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(previewUrl.getBytes(StandardCharsets.UTF_8));
        } catch(Exception e){
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Emits true only when both arguments are non-empty and the sidecar holds a non-empty string
     * equal to previewUrl ignoring case. A missing sidecar makes the open throw, which also emits
     * false, so this Single never fails.
     */
    private Single<Boolean> isPreviewUrlValid(final String nbUrl, final String previewUrl){
        return Single.create(emitter -> {
            if(TextUtils.isEmpty(nbUrl) || TextUtils.isEmpty(previewUrl)){
                emitter.onSuccess(false);
                return;
            }
            File file = getPreviewUrlFile(nbUrl);
            try(FileInputStream fis = new FileInputStream(file);
                Reader reader = new InputStreamReader(fis, StandardCharsets.UTF_8)){
                int intValueOfChar;
                StringBuilder builder = new StringBuilder();
                // Reads one char at a time until -1 at the end of the stream, collecting the whole
                // sidecar content.
                while ((intValueOfChar = reader.read()) >= 0) {
                    builder.append((char) intValueOfChar);
                }
                String nbPreviewUrl = builder.toString();
                if(TextUtils.isEmpty(nbPreviewUrl) || !nbPreviewUrl.equalsIgnoreCase(previewUrl)){
                    emitter.onSuccess(false);
                    return;
                }
                emitter.onSuccess(true);
            } catch(Exception e){
                emitter.onSuccess(false);
                return;
            }
        });
    }
}
