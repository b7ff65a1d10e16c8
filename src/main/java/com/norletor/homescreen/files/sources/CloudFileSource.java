/*
 * A file source with one root, the temp-files directory from Constants, so each query returns a
 * one-element list.
 */
package com.norletor.homescreen.files.sources;

import com.norletor.homescreen.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class CloudFileSource implements IFileSource {

    @Override
    public String getRootDir() {
        return Constants.getSMARTAccountTempFilesDir();
    }

    @Override
    public List<String> getFullyQualifiedFolderPaths(String folderCsId) {
        List<String> folderPaths = new ArrayList<>();
        // Plain string concatenation with no separator added, so the result is a child path only
        // if the root already ends with one.
        folderPaths.add(getRootDir() + folderCsId);
        return folderPaths;
    }

    @Override
    public List<String> getRootPaths() {
        List<String> rootPaths = new ArrayList<>();
        rootPaths.add(getRootDir());
        return rootPaths;
    }

}
