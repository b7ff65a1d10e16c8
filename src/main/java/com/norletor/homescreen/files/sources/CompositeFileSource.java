/*
 * Combines several file sources into one. Path queries copy the source list under a lock, then
 * call each source outside it and concatenate their results in the order the sources were added,
 * skipping null lists. getRootDir reports the root of the source added most recently, or of the
 * last one left in the list after a removal, and is null when none remain; for example, after
 * adding A then B it is B's root, after removing B it is A's, and after removing A it is null.
 */
package com.norletor.homescreen.files.sources;

import java.util.ArrayList;
import java.util.List;

public class CompositeFileSource implements IFileSource {
    /**
     * Guarded by mFileSourceLock for every add, remove and copy.
     */
    private final List<IFileSource> mFileSources;
    private final Object mFileSourceLock;
    private String mLastActiveSourceRootDir;

    CompositeFileSource() {
        mFileSources = new ArrayList<>();
        mFileSourceLock = new Object();
        mLastActiveSourceRootDir = null;
    }

    @Override
    public String getRootDir() {
        return mLastActiveSourceRootDir;
    }

    @Override
    public List<String> getFullyQualifiedFolderPaths(String folderCsId) {
        List<String> folderPaths = new ArrayList<>();
        // Working on a copy means sources can be added or removed while this loop runs, and no
        // source is called while the lock is held.
        List<IFileSource> fileSources = copyFileSourceList();
        for (IFileSource fileSource : fileSources) {
            List<String> paths = fileSource.getFullyQualifiedFolderPaths(folderCsId);
            if (paths != null) {
                folderPaths.addAll(paths);
            }
        }
        return folderPaths;
    }

    @Override
    public List<String> getRootPaths() {
        List<String> rootPaths = new ArrayList<>();
        List<IFileSource> fileSources = copyFileSourceList();
        for (IFileSource fileSource : fileSources) {
            List<String> paths = fileSource.getRootPaths();
            if (paths != null) {
                rootPaths.addAll(paths);
            }
        }
        return rootPaths;
    }

    void addFileSource(IFileSource fileSource) {
        synchronized (mFileSourceLock) {
            mFileSources.add(fileSource);
            mLastActiveSourceRootDir = fileSource.getRootDir();
        }
    }

    void removeFileSource(IFileSource fileSource) {
        synchronized (mFileSourceLock) {
            // Removes only the first equal entry, and the root directory is recomputed even when
            // nothing was removed.
            mFileSources.remove(fileSource);
            if (mFileSources.isEmpty()) {
                mLastActiveSourceRootDir = null;
            } else {
                IFileSource lastActiveSource = mFileSources.get(mFileSources.size() - 1);
                mLastActiveSourceRootDir = lastActiveSource == null ? null : lastActiveSource.getRootDir();
            }
        }
    }

    void removeAllFileSources() {
        synchronized (mFileSourceLock) {
            mFileSources.clear();
            mLastActiveSourceRootDir = null;
        }
    }

    private List<IFileSource> copyFileSourceList() {
        synchronized (mFileSourceLock) {
            return new ArrayList<>(mFileSources);
        }
    }
}
