package com.norletor.homescreen.files.sources;

import com.norletor.homescreen.tile.TileModel;

import java.util.List;

/**
 * Source of files to be shown in File sources grid of files
 */
public interface IFileSource {

    /**
     * The root directory for this file source.
     */
    String getRootDir();

    /**
     * Given a folder location, get it's full list of fully qualified subfolder paths.
     *
     * @param folderPath a folder path, to get subfolders in
     */
    List<String> getFullyQualifiedFolderPaths(String folderPath);

    /**
     * Return the root paths of this file source
     */
    List<String> getRootPaths();

    /**
     * Folders and files come back as separate lists, together with the folder path they were read
     * from.
     */
    interface Callback {
        void onFilesRetrieved(final String folderPath, final List<TileModel> folders,
                final List<TileModel> files);
    }
}
