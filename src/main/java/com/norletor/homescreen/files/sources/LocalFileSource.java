/*
 * Exposes one directory tree on local storage as a file source, turning its entries into TileModel
 * objects through a shared TileModelFactory. The root path is normalised once in the constructor,
 * and every path method builds on that prefix. The two walkers recurse through the tree using
 * File.listFiles with a FileFilter whose accept callback does the work and always rejects, so
 * results land in lists passed in by the caller rather than in the returned array. The factory's
 * section and icon settings apply to each tile made here.
 */
package com.norletor.homescreen.files.sources;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class LocalFileSource implements IFileSource {

    private static final String TAG = "LocalFileSource";
    private final String mRootPath;
    private TileModelFactory mTileModelFactory;
    /**
     * When true, walkDirectory does not descend into directories matched by
     * Utils.isExcludedSystemFolder.
     */
    private boolean hideSystemDirs;

    LocalFileSource(@NonNull final String rootPath, @NonNull final TileModelFactory tileModelFactory, boolean isHideSystemDirs) {
        Objects.requireNonNull(rootPath);
        Objects.requireNonNull(tileModelFactory);
        // A trailing slash lets later code join relative paths by plain concatenation and strip
        // the prefix by length; for example "/mnt/usb" becomes "/mnt/usb/", so the relative path
        // "docs" yields "/mnt/usb/docs".
        mRootPath = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        mTileModelFactory = tileModelFactory;
        hideSystemDirs = isHideSystemDirs;
    }

    @Override
    public String getRootDir() {
        return mRootPath;
    }

    @Override
    public List<String> getFullyQualifiedFolderPaths(String relativePath) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(mRootPath + relativePath);
        return paths;
    }

    @Override
    public List<String> getRootPaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(mRootPath);
        return paths;
    }

    @Nullable
    private String relativePathFromFullyQualifiedPath(final String fullPath) {
        String result = null;
        if (fullPath.startsWith(mRootPath)) {
            result = fullPath.substring(mRootPath.length());
        }
        return result;
    }

    private void walkDirectory(final File dir, final ArrayList<TileModel> tiles) {
        try {
            dir.listFiles(new FileFilter() {
                // Counts accepted entries of this one listing. Each recursive call builds a new
                // filter, so numbering restarts at 1 in every directory. Directories use up
                // numbers too, so a folder followed by a PDF get 1 and 2.
                private long index = 0;

                @Override
                public boolean accept(File pathname) {
                    // Hidden entries pass only if they are Kapp files or Kapp meta files; every
                    // other hidden, missing or unreadable entry is ignored.
                    boolean isKeyframe = pathname.isHidden() &&
                            (KappFilesHelper.isKappMetaFile(pathname) || KappFilesHelper.isKappFile(pathname));
                    if ((pathname.exists() && pathname.canRead() && !pathname.isHidden()) || isKeyframe) {
                        index++;
                        if (pathname.isDirectory()) {
                            if (needToShowFolder(pathname)) {
                                walkDirectory(pathname, tiles);
                            }
                        } else {
                            TileModel tile;
                            String path = pathname.getPath().toLowerCase();
                            // The lower-cased path makes the extension test case-insensitive, so
                            // "Lesson.PDF" takes the notebook/PDF route.
                            if (path.endsWith(".notebook") || path.endsWith(".pdf")) {
                                tile = mTileModelFactory.tileModelFromLocalFile(pathname, index);
                            } else if (KappFilesHelper.isKappMetaFile(pathname)) {
                                tile = mTileModelFactory.getTileModelFromKappFile(pathname.getParentFile(), pathname, index);
                            } else {
                                tile = mTileModelFactory.tileModelFromOtherLocalFile(pathname, index);
                            }
                            // getTileModelFromKappFile returns null when given index -1, and such
                            // results are dropped.
                            if (tile != null) {
                                tiles.add(tile);
                            }
                        }
                    }
                    return false; // We're adding to array outside of FileFilter
                }
            });
        } catch (Exception ex) {
            // Any exception stops this directory's listing; tiles already added stay in the list,
            // and the caller gets no signal beyond the log.
            Log.e(TAG, "Error while walking file tree " + dir.getAbsolutePath(), ex);
        }
    }

    private void walkDirectoryWithFolders(final File dir, final ArrayList<TileModel> folders, final ArrayList<TileModel> files) {
        try {
            dir.listFiles(new FileFilter() {
                private long index = 0;

                @Override
                public boolean accept(File pathname) {

                    boolean isKeyframe = pathname.isHidden() &&
                            (KappFilesHelper.isKappMetaFile(pathname) || KappFilesHelper.isKappFile(pathname));
                    if ((pathname.exists() && pathname.canRead() && !pathname.isHidden()) || isKeyframe) {
                        index++;
                        // Unlike walkDirectory, this walker does not consult needToShowFolder, and
                        // it records folders as tiles in a list of their own.
                        if (pathname.isDirectory()) {
                            // A directory reached through a hidden parent is dropped along with
                            // its subtree.
                            File file = new File(pathname.getParent());
                            // Skip directories whose parent is hidden
                            if (file.isHidden()) {
                                return false;
                            }

                            // don't add hidden folders
                            if (!pathname.isHidden()) {
                                TileModel tile = mTileModelFactory.tileModelFromLocalFile(pathname, index);
                                // Folder tiles get a content URI relative to the root instead of
                                // the absolute path the factory set, or null if the folder lies
                                // outside the root.
                                tile.setContentUri(relativePathFromFullyQualifiedPath(tile.getContentUri()));
                                folders.add(tile);
                            }
                            // walk all directories recursively
                            walkDirectoryWithFolders(pathname, folders, files);
                        } else {
                            TileModel tile;
                            String path = pathname.getPath().toLowerCase();
                            if (path.endsWith(".notebook") || path.endsWith(".pdf")) {
                                tile = mTileModelFactory.tileModelFromLocalFile(pathname, index);
                            } else if (KappFilesHelper.isKappMetaFile(pathname)) {
                                tile = mTileModelFactory.getTileModelFromKappFile(pathname.getParentFile(), pathname, index);
                            } else {
                                tile = mTileModelFactory.tileModelFromOtherLocalFile(pathname, index);
                            }

                            if (tile != null) {
                                files.add(tile);
                            }
                        }
                    }
                    return false; // We're adding to array outside of FileFilter
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Error while walking file tree with folders" + dir.getAbsolutePath(), ex);
        }
    }

    private boolean needToShowFolder(File pathname) {
        // Folders are shown by default; only when hideSystemDirs is on can
        // Utils.isExcludedSystemFolder remove one.
        boolean needFolder = true;

        // on browsing through the devices file system, hide system folders from the explorer view
        if (hideSystemDirs) {
            if (Utils.isExcludedSystemFolder(pathname))
                needFolder = false;
        }

        return needFolder;
    }
}
