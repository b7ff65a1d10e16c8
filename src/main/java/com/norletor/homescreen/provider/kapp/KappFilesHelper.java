/*
 * Locates and describes Kapp keyframes stored as directories on disk, and converts between their
 * entry ids, content URIs and shortcut records. A keyframe directory is recognised by a child
 * meta-file whose name ends in whiteboard or acetate. The meta-file's first text line holds the
 * display name, and the content and thumbnail files are looked up with the autosave variant taking
 * precedence. getKappFileByUri chains the steps: parse the id from the URI, search the
 * shared-files tree depth-first for the directory named after that id, then read the name from its
 * meta-file. All methods are static and keep no state.
 */
package com.norletor.homescreen.provider.kapp;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.files.KappFile;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class KappFilesHelper {
    private static final String TAG = "KappFilesHelper";

    /**
     * Sentinel id returned by getIdFromKappUri and getId when no id can be parsed;
     * getKappFileByUri stops as soon as it sees it.
     */
    public static final int UNDEF_KAPP_FILE_ENTRY_ID = -1;

    /** Do not instantiate this class */
    private KappFilesHelper() {}

    /**
     * Matches only the entries prefix of the Kapp provider; the URI is lowercased first, so the
     * prefix check ignores case, and null gives false.
     */
    public static boolean isKappFile(String uriString) {
        return uriString != null
                && uriString.toLowerCase().startsWith("content://com.norletor.enw.kapp.whiteboard/entries");
    }

    /**
     * Determines if the {@link File} passed in is a Kapp KeyFrame. Criteria of determination:
     * <ul><li>is a directory</li>
     * <li>has child file with one of extensions: "whiteboard" or "acetate"</li></ul>
     *
     * @param file A candidate Kapp KeyFrame directory
     * @return <code>true</code>, if is a Kapp KeyFrame directory, by given criteria
     */
    public static boolean isKappFile(File file) {
        if (file == null) return false;

        if (!file.isDirectory()) return false;

        File meta = getMetaFile(file);

        return meta != null && isKappMetaFile(meta);
    }

    /**
     * Define the Kapp-file following next rules:
     * <ol>
     * <li>Extract entryID from the uriString</li>
     * <li>Find the Kapp-file by entryID recursively from {@link Constants#getSMARTSharedFilesDir()}</li>
     * <li>Find name of this Kapp-file from its mata-file</li>
     * </ol>
     * Note: This is a blocking method, so it cannot be invoked from the UI Thread!
     *
     * @param uriString the Kapp Uri
     * @return the Kapp-file defined by uriString or null if this file cannot be found or has errors.
     */
    public static @Nullable KappFile getKappFileByUri(@NonNull String uriString) {
        long entryId = getIdFromKappUri(uriString);
        if (entryId == UNDEF_KAPP_FILE_ENTRY_ID) {
            return null;
        }

        File sharedFilesDir = new File(Constants.getSMARTSharedFilesDir());
        // The directory to find is named Constants.DOT followed by the id, the form that getId
        // parses by dropping one leading character; this search walks the whole tree on the
        // calling thread.
        String destDirPath = findDestDirRecursively(sharedFilesDir, Constants.DOT + entryId);

        KappFile kappFile = null;
        // An empty or null path means no matching directory was found, so kappFile stays null.
        if (!TextUtils.isEmpty(destDirPath)) {
            File metaFile = getMetaFile(new File(destDirPath));

            if (metaFile == null) {
                return null; // if Kapp-file doesn't have meta-file, it is corrupted and is not valid
            }

            // The name is the meta-file's first line, or an empty string when reading fails.
            String fileName = getFileName(metaFile);

            kappFile = new KappFile(entryId, fileName);
        }

        return kappFile;
    }

    /**
     * Retrieves keyframe id from Kapp file uri.
     *
     * @param kappUri Kapp file content provider uri
     * @return keyframe id, or -1 if cannot be retrieved from the provided kappUri
     */
    public static long getIdFromKappUri(String kappUri) {
        long res = UNDEF_KAPP_FILE_ENTRY_ID;

        try {
            final String contentAuthority = "content://com.norletor.enw.kapp.whiteboard/entries";

            // URIs without the authority, and tails that do not parse as a long, leave res at the
            // sentinel.
            if (kappUri.contains(contentAuthority)) {
                int index = kappUri.indexOf(contentAuthority);
                // The +1 skips the single character after the authority: for .../entries/42 the
                // tail is 42, which parses to 42; a tail such as 42/thumbnail fails to parse and
                // yields -1.
                String entryIdString = kappUri.substring(index + contentAuthority.length() + 1);
                res = Long.parseLong(entryIdString);
            }
        } catch (NumberFormatException e) {
            // nothing to do, return undefined entry ID
        }

        return res;
    }

    /**
     * Retrieves and returns Kapp file name. Kapp file stores name in the text file, so reading it.
     *
     * @param meta kapp aka keyframe meta file
     * @return kapp file name or empty string if name cannot be retrieved
     */
    public static String getFileName(@Nullable File meta) {
        String name = "";

        if (meta != null && meta.isFile()) {
            // Only the first line is read; any further lines in the meta-file are ignored.
            try (BufferedReader reader = new BufferedReader(new FileReader(meta))) {
                name = reader.readLine();
            } catch (IOException e) {
                Log.e(TAG, "Error during reading Kapp Meta-file", e);
            }
        }

        return name;
    }

    /**
     * Identifies if the file passed in is a Kapp meta file.
     * <p/>
     * Kapp meta is a plain text file with name of Kapp file, which allows to name Kapp with any
     * Unicode name. So, we have separate meta files for Kapps.
     * <p>Examples of Kapp meta-file names:</p>
     * <ul><li>kFrDu4AitFBE.whiteboard</li>
     * <li>kFrDu4AitFBE.acetate</li></ul>
     */
    public static boolean isKappMetaFile(final File metaFile) {
        if (metaFile.isDirectory()) return false;
        String fileName = metaFile.getName().toLowerCase().trim();
        // Matching is by suffix after trimming and lowercasing, with no dot required, so
        // FOO.WhiteBoard and any name merely ending in acetate both count; directories never do.
        return fileName.endsWith("whiteboard") || fileName.endsWith("acetate");
    }

    /**
     * Retrieves Kapp content file from the provided directory.
     * <p/>
     * Kapp content file is file with the data of the Kapp. It can be named either "content" (default
     * alternative) or "content.<extension>" (autosave alternative). Default alternative shouldn't exist,
     * if autosave exists.
     *
     * @param dirName Kapp directory, should not be null
     * @return Kapp content file or null if no such file. Checks that its only <code>dirName</code>
     *      and does not check, that <code>dirName</code> is actually Kapp directory.
     */
    public static File getContentFile(@NonNull final File dirName) {
        String parentDir = dirName.getAbsolutePath();
        final String AUTOSAVE = "/content.autosave";
        // The autosave file is checked first, so when both exist the autosave one is returned; the
        // plain content file is the fallback, and null means neither exists.
        File content = new File(parentDir + Constants.SEPARATOR + AUTOSAVE);

        if (!content.exists()) {
            content = new File(parentDir + Constants.SEPARATOR + "content");
            if (!content.exists()) return null;
        }

        return content;
    }

    /**
     * Retrieves Kapp thumb file from the provided directory.
     * <p/>
     * Kapp thumb file is file with the thumbnail for the Kapp. It can be named either "thumbnail" (default
     * alternative) or "thumbnail.<extension>" (autosave alternative). Default alternative shouldn't exist,
     * if autosave exists.
     *
     * @param dirName Kapp directory, should not be null
     * @return Kapp thumb file or null if no such file. Checks that its only <code>dirName</code>
     *      and does not check, that <code>dirName</code> is actually Kapp directory.
     */
    public static File getThumbFile(@NonNull final File dirName) {
        String parentDir = dirName.getAbsolutePath();
        final String AUTOSAVE = "/thumbnail.autosave";
        // Same precedence as getContentFile: the autosave thumbnail first, then the plain
        // thumbnail, else null.
        File thumbnail = new File(parentDir + Constants.SEPARATOR + AUTOSAVE);

        if (!thumbnail.exists()) {
            thumbnail = new File(parentDir + Constants.SEPARATOR + "thumbnail");
            if (!thumbnail.exists()) return null;
        }

        return thumbnail;
    }

    /**
     * Returns the text after the last Constants.DOT for a meta-file, or null for anything
     * isKappMetaFile rejects; a name without a DOT yields the whole name, since lastIndexOf gives
     * -1.
     */
    @Nullable
    public static String getMetaFileExtension(final File file) {
        String fileName = file.getName();
        return isKappMetaFile(file) ? fileName.substring(fileName.lastIndexOf(Constants.DOT) + 1)
                : null;
    }

    /**
     * Retrieves and returns Kapp meta-file from the provided Kapp directory.
     *
     * @param kappDir kapp directory
     * @return Kapp meta-file or null if file not found or it is not Kapp directory
     */
    @Nullable
    public static File getMetaFile(final File kappDir) {
        // Returns the first child accepted by isKappMetaFile, in listFiles order; a non-directory
        // or a failed listing gives null.
        if (kappDir.isDirectory()) {
            File[] fileList = kappDir.listFiles();
            if (fileList == null) return null;

            for (File file : fileList) {
                if (isKappMetaFile(file)) return file;
            }
        }

        return null;
    }

    /**
     * Accepts any single character followed by one or more digits, for example .42 or x7; a lone
     * character or .4a is rejected.
     */
    public static boolean isKappDir(String entry) {
        return !TextUtils.isEmpty(entry) && ( entry.matches(".\\d+?") );
    }

    /**
     * Drops the first character and parses the rest, so .42 gives 42; any failure, including null,
     * an empty entry or non-digits, is logged and gives the sentinel.
     */
    public static long getId(String entry) {
        try {
            return Long.parseLong(entry.substring(1));
        } catch (Exception e) {
            Log.e(TAG, "Cannot retrieve entryID from " + entry, e);
            return UNDEF_KAPP_FILE_ENTRY_ID;
        }
    }


    /**
     * Builds a Shortcut for a keyframe: the URI comes from getKappUriFromId and the modification
     * time is the current clock. The app package is fixed, while pkgName only feeds the MIME type.
     */
    public static Shortcut createShortcutFromKappFileData(long entryID, @NonNull String fileName,
                                                          @NonNull String pkgName, String path) {
        final Shortcut shortcut = new Shortcut();

        shortcut.viewActionUri = null;
        shortcut.userRef = null;
        shortcut.name = fileName;
        shortcut.uri = getKappUriFromId(entryID);
        shortcut.dateModified = System.currentTimeMillis();
        shortcut.appPackage = "com.norletor.enw.kapp";
        // The preview is the entry URI plus /thumbnail, for example .../entries/42/thumbnail.
        shortcut.previewUri = shortcut.uri + "/thumbnail";     // use URI with suffix
        shortcut.mimeType = ("vnd.smart.kapp.lobby.whiteboard/kapp-keyframe" + Constants.SEPARATOR) + pkgName;
        shortcut.path = path;

        return shortcut;
    }

    /**
     * getIdFromKappUri skips exactly one character after the authority, so the round trip between
     * these two methods relies on Constants.SEPARATOR being that single character.
     */
    public static String getKappUriFromId(long entryID) {
        return "content://com.norletor.enw.kapp.whiteboard/entries" + Constants.SEPARATOR + entryID;
    }

    /**
     * Finds, in folder tree, first folder with name equal to destDirName.
     *
     * @param currentDir The root dir
     * @param destDirName Dir name we need to find
     * @return Path to dir we find or null if the dir does not exist
     */
    private static String findDestDirRecursively(File currentDir, String destDirName) {
        // Only subdirectories are listed; a null result from listFiles, for a non-directory or an
        // unreadable one, ends this branch.
        File[] dirs = currentDir.listFiles(dir -> dir.isDirectory());

        if (dirs == null) return null;

        // A StackOverflowError from a very deep tree abandons the rest of the level that catches
        // it and returns null there, so callers higher up carry on with their remaining
        // directories.
        try {
            // Searches depth-first in listFiles order: each directory's own name is tested before
            // its subtree, so the first match reached wins even when a shallower match sits in a
            // later sibling.
            for (File dir : dirs) {
                if (dir.getName().equals(destDirName)) {
                    return dir.getAbsolutePath();
                } else {
                    String res = findDestDirRecursively(dir, destDirName);
                    if (res != null) return res;
                }
            }
        } catch (StackOverflowError e) {
            Log.e(TAG, "Too big deepness!", e);
        }
        // Not found
        return null;
    }

}
