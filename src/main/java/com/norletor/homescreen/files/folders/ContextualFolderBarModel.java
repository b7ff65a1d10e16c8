package com.norletor.homescreen.files.folders;

import android.text.TextUtils;
import android.util.Pair;

import com.norletor.homescreen.backstack.BackStackManager;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The model for the current state of the displayed folders for contextual toolbar.
 */
public class ContextualFolderBarModel {
    private static final String SEPARATOR = "/";
    /**
     * The root level is the empty path. getCurrentPath returns it when no folders are open.
     */
    static final String ROOT_PATH = "";
    private static final String ROOT_FOLDER_NAME = "Root";

    @FunctionalInterface
    interface Listener {
        void onFoldersChanged(final List<String> rootFolderChildren, final List<Folder> folders);
    }

    // The list of folders into which the edit session is digged.
    // If we are at the root level, then it is just empty.
    private List<Folder> mFolders;

    /**
     * The special folder for the root level.
     */
    private Folder mRootFolder;

    private Listener mListener;

    /**
     * Creates an instance of the folder-browsing model
     */
    public ContextualFolderBarModel() {
        mRootFolder = new Folder(ROOT_FOLDER_NAME, ROOT_PATH);

        mFolders = new ArrayList<>();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Gets the current path of the working folder. Note the root level is represented by empty path.
     *
     * @return the current path of the current node
     */
    String getCurrentPath() {
        return compilePathFromFolders(mFolders);
    }

    /**
     * Gets the working path traversed up to the node in this model specified by the given depth.
     *
     * @param folderIndex Can be zero. In that case, it is alwayd root level. This is the 1-based depth value.
     * @return the traversed path
     */
    String getFolderPath(final int folderIndex) {
        // folderIndex is clamped to the number of open folders. With 3 open, 5 gives the full path
        // and 0 gives "". A negative index makes subList throw.
        int endIndex = folderIndex > mFolders.size() ? mFolders.size() : folderIndex;
        List<Folder> pathFolders = mFolders.subList(0, endIndex);
        return compilePathFromFolders(pathFolders);
    }

    /**
     * Get the folder path by appending an extra sub-path
     *
     * @param folderIndex the number of folders. Zero means it is at the root level.
     * @param childPath   the child path off the folder specified by the first argument.
     * @return the full path of the specified folder path, or just <code>childPath</code> if the traversed path
     * is empty.
     */
    String getFolderPath(int folderIndex, String childPath) {
        String finalPath = "";
        int endIndex = folderIndex > mFolders.size() ? mFolders.size() : folderIndex;
        List<Folder> pathFolders = mFolders.subList(0, endIndex);
        String curPath = compilePathFromFolders(pathFolders);
        // Folders a and b without csId paths, folderIndex 2 and childPath c give "a/b/c". At root
        // the result is just "c".
        if (!curPath.isEmpty()) {
            finalPath = curPath + SEPARATOR + childPath;
        } else {
            finalPath = childPath;
        }
        return finalPath;
    }

    /**
     * Gets the full path of the node specified by the given depth and the given child index.
     *
     * @param folderIndex the 1-based depth value. Zero is interpreted as the root level.
     * @param childIndex  The child node on the given folder level
     * @return the path of the selected child.
     */
    String getLumioFolderPath(int folderIndex, long childIndex) {
        int endIndex = folderIndex > mFolders.size() ? mFolders.size() : folderIndex;
        List<Folder> pathFolders = mFolders.subList(0, endIndex);
        String curPath = compilePathFromFolders(pathFolders);
        String path;

        Folder curFolder;
        if (curPath.isEmpty()) {
            curFolder = mRootFolder;
        } else {
            // folderIndex is 1-based here, so folder folderIndex-1 is the one whose children are
            // read.
            curFolder = mFolders.get(endIndex - 1);
        }

        List<Pair<String, String>> children = curFolder.getChildren();
        // childIndex is narrowed to int and must lie within the children. The result is the pair's
        // second value, the child's path, not its name.
        Pair<String, String> selectedChild = children.get((int) childIndex);
        path = selectedChild.second;

        return path;
    }

    /**
     * Initializes the current folder path. This only populates the editing session with
     * folders which may be accessed for the current path.
     *
     * @param virtualCurPath the root path on the file system
     * @param physCurPath    the working path relative to the root path
     */
    public void setCurrentPath(String virtualCurPath, String physCurPath) {
        // First fill the root level folder once.
        mRootFolder.setChildren(Collections.emptyList());
        updateFolderChildren(mRootFolder, virtualCurPath);

        mFolders.clear();
        if (!physCurPath.isEmpty()) {     // Not at root level.
            String[] pathNames = physCurPath.split(SEPARATOR);
            for (String pathName : pathNames) {
                Folder folder = new Folder(pathName);
                appendFolder(folder);
                // getCurrentPath already includes the segment just appended. It is joined to
                // virtualCurPath with no separator added.
                updateFolderChildren(folder, virtualCurPath + getCurrentPath());
            }
        }
        signalModelChanged();
    }

    /**
     * Sets the current folder path to the folder specified by the <code>fullFolderPath</code>. If the path is not found, just keep the path as-is.
     * @param fullFolderPath csId path of the folder in which the browsing session will be set.
     */
    public void setCurrentPath(final String fullFolderPath) {
       // TextUtils.isEmpty treats null and "" alike.
       if (TextUtils.isEmpty(fullFolderPath)) {
            // Remove all folders, equivalent navigating to the root level.
            mFolders.clear();
            mRootFolder.setChildren(Collections.emptyList());
        } else {
            // Make sure the folder path already exists in the model
            Boolean found = false;
            int size = mFolders.size();
            int i = 0;
            // Exact match on the csId path, searched from the root outward. When nothing matches,
            // the folders stay as they were, but listeners are still notified.
            while (!found && i < size) {
                Folder crntFolder = mFolders.get(i);
                if (crntFolder.getCsIdPath().equals(fullFolderPath)) {
                    found = true;
                } else {
                    ++i;
                }
            }
            if (found) {    // Remove any trailing folders exceeding the matched current folder.
                // mFolders becomes a subList view of the previous list; later changes write
                // through to it.
                mFolders = mFolders.subList(0, i + 1);
            }
        }
        signalModelChanged();
    }

    /**
     * Appends a folder to the current path. This effectively drills down the current session depth.
     */
    public void appendFolder(String pathName, String path) {
        appendFolder(new Folder(pathName, path));
    }

    /**
     * removes all folders in the current path. This effectively return us to the root level.
     */
    public void removeAllFolders() {
        mFolders.clear();
        mRootFolder.setChildren(Collections.emptyList());
        signalModelChanged();
    }

    /**
     * just remove all folders in the current path. Avoid de-reference root level.
     */
    public void removeAllFoldersExceptRootFolderChildren() {
        // Root children are kept, so returning to the root needs no refresh.
        mFolders.clear();
        signalModelChanged();
    }

    /**
     * Update current folder based at index in edit session
     *
     * @param indexFolder index of folder / breadcrumb in edit session clicked / opened
     * @param indexItem   index of subitem in the clicked folder / breadcrumb dropdown
     * @return whether the back stack was moved to a previous level.
     */
    boolean updateLumioCurrentFolder(int indexFolder, int indexItem) {
        boolean changeLevel = false;
        // An indexFolder at or beyond the open depth moves forward: the back stack is untouched
        // and false is returned.
        if (indexFolder < mFolders.size()) {    // Going backward.
            //
            // Use BackStackManager and explicitly move the
            // back stack to the appropriate level.
            //
            int backSteps = (indexItem == -1) ? (mFolders.size() - indexFolder)
                    : (mFolders.size() - indexFolder - 1);
            for (int i = 0; i < backSteps; i++) {
                BackStackManager.getInstance().goBack();
            }
            changeLevel = true;
        }

        updateCurrentFolder(indexFolder, indexItem);
        return changeLevel;
    }

    /**
     * @param indexFolder index of folder / breadcrumb in edit session clicked / opened
     * @param indexItem   index of subitem in the clicked folder / breadcrumb dropdown
     */
    void updateCurrentFolder(int indexFolder, int indexItem) {
        // Copies the prefix into a new list, ending any sharing with an earlier subList. An
        // indexFolder above the size throws.
        List<Folder> tmpModel = indexFolder == 0 ? new ArrayList<>()
                : new ArrayList<>(mFolders.subList(0, indexFolder));

        mFolders = tmpModel;

        List<Pair<String, String>> curChildren = indexFolder == 0 ? mRootFolder.getChildren()
                : tmpModel.get(indexFolder - 1).getChildren();
        // Check if otherItem (currently clicked item) is needed
        // from the cloned structure
        if (indexItem >= 0 && indexItem < curChildren.size()) {
            Pair<String, String> itemInfo = curChildren.get(indexItem);
            String newFolderName = itemInfo.first;
            if (!TextUtils.isEmpty(newFolderName)) {    // Valid item
                mFolders.add(new Folder(newFolderName, itemInfo.second));
            }
        }
    }

    /**
     * Updates the entries, e.g. folder and document names of the current folder (i.e. the working folder with
     * which the current folder should be populated with. The children name list must already been valid here as the listener needs this data. If
     * needed (see Folder.updateNameOfChildrenList())
     */
    public void updateCurrentFolderChildren(List<String> children) {
        Folder curFolder;
        if (mFolders.size() > 0) {
            curFolder = mFolders.get(mFolders.size() - 1);
        } else {    // Root level -- no folders.
            curFolder = mRootFolder;
        }
        curFolder.setChildren(children);
        signalModelChanged();
    }

    /**
     * Remove the children from the list of current node and get the updated current folder children names
     * for the various observers (i.e. UI). The children name list must already been valid here as the listener needs this data. If needed
     * (see Folder.updateNameOfChildrenList())
     *
     * @param deleteItemsCsPathList The list of removing item csId
     */
    public void removeAndUpdateCurrentFolderChildren(List<String> deleteItemsCsPathList) {
        Folder curFolder;
        if (mFolders.size() > 0) {
            curFolder = mFolders.get(mFolders.size() - 1);
        } else {    // Root level -- no folders.
            curFolder = mRootFolder;
        }
        // A snapshot is taken before clearChildren, so the loop sees the old entries. Kept
        // children stay in their original order.
        List<Pair<String, String>> items = new ArrayList<>(curFolder.getChildren());
        curFolder.clearChildren();
        for (Pair<String, String> item : items) {
            String curItemPath = item.second;
            // Matching is on the full path, the pair's second value, not the name.
            if (!deleteItemsCsPathList.contains(curItemPath)) {
                curFolder.setChild(item.first, curItemPath);
            }
        }
        // Names are rebuilt before notifying, because the listener reads the name list.
        curFolder.updateNameOfChildrenList();
        signalModelChanged();
    }

    /**
     * Updates the entries, e.g. folder and document names of the current folder based on the given path.
     */
    public void updateCurrentFolderChildren(String physRootPath) {
        Folder curFolder;
        if (mFolders.size() > 0) {
            curFolder = mFolders.get(mFolders.size() - 1);
            curFolder.setChildren(Collections.emptyList());
            updateFolderChildren(curFolder, physRootPath + getCurrentPath());
        } else {    // Root level -- no folders.
            mRootFolder.setChildren(Collections.emptyList());
            updateFolderChildren(mRootFolder, physRootPath);
        }

        signalModelChanged();
    }

    /**
     * Updates the entries, e.g. folder and document names of the current folder (i.e. the working folder with
     * which the current folder should be populated with. The children name list must already been valid here as the listener needs this data. If
     * needed (see Folder.updateNameOfChildrenList()). This routine assumes that all folders on the way down are already existing.
     *
     * @param physRootPath the path set on the root folder when at the root level.
     * @param children     the new list of children (as in folders and files)
     */
    public void updateCurrentFolderChildren(String physRootPath, List<Pair<String, String>> children) {
        // An empty list returns without clearing existing children and without notifying.
        if (children.size() == 0) {
            // Nothing to populate.
            return;
        }
        Folder curFolder;
        if (mFolders.size() == 0) {    // Root level -- no folders yet.
            curFolder = mRootFolder;
            // Only the root receives a path here; deeper folders keep theirs.
            curFolder.setPath(physRootPath);
            curFolder.clearChildren();
            for (Pair<String, String> child : children) {
                mRootFolder.setChild(child.first, child.second);
            }
            mRootFolder.updateNameOfChildrenList();
        } else  {   // Some folders are already digged.
            curFolder = mFolders.get(mFolders.size() - 1);
            curFolder.clearChildren();
            for (Pair<String, String> child : children) {
                curFolder.setChild(child.first, child.second);
            }
            curFolder.updateNameOfChildrenList();
        }

        signalModelChanged();
    }

    public boolean isAtRootLevel() {
        return mFolders.size() == 0;
    }

    private void appendFolder(Folder folder) {
        mFolders.add(folder);
    }

    public void signalModelChanged() {
        if (mListener != null) {
            // Listeners get the root's child names and a read-only view of the list. The Folder
            // objects in it can still be changed.
            mListener.onFoldersChanged(mRootFolder.getNameOfChildren(), Collections.unmodifiableList(mFolders));
        }
    }

    /**
     * Updates the internal structure of <code>Folder</code> object with the physical contents of the
     * folder as recognized by the file system.
     *
     * @param folder     the folder to be updated
     * @param folderPath the folder path
     */
    private void updateFolderChildren(Folder folder, String folderPath) {
        File curDir = new File(folderPath);
        // Only visible directories that are not excluded system folders are listed; files are
        // skipped. Order is whatever listFiles returns.
        if (curDir.exists() && curDir.isDirectory()) {
            File[] childList = curDir.listFiles();
            if (childList != null && childList.length > 0) {
                ArrayList<String> children = new ArrayList<>();
                for (File file : childList) {
                    if (file != null && file.exists()) {
                        if (file.isDirectory() && !file.isHidden() &&
                                !Utils.isExcludedSystemFolder(file)) {
                            children.add(file.getName());
                        }
                    }
                }
                folder.setChildren(children);
            }
        }
    }

    /**
     * Updates the name of the child of the current folder whose path has the given csId
     *
     * @param newName the new name of the child
     * @param csID    the csId of the child to rename
     */
    public void updateCurrentFolderChildNameByCSID(String newName, String csID) {
        Folder curFolder;
        if (mFolders.size() > 0) {
            curFolder = mFolders.get(mFolders.size() - 1);
        } else {    // Root level -- no folders.
            curFolder = mRootFolder;
        }
        List<Pair<String, String>> children = new ArrayList<>(curFolder.getChildren());
        curFolder.clearChildren();
        for (Pair<String, String> child : children) {
            String path = child.second;
            // Compares the csId taken from each path. Every match is renamed, and entries with a
            // null path are kept as they were.
            if (path != null && FileUtils.getCsIdFromPath(path).equals(csID)) {
                curFolder.setChild(newName, path);
            } else {
                curFolder.setChild(child.first, path);
            }
        }
        curFolder.updateNameOfChildrenList();
        signalModelChanged();
    }

    /**
     * Populates the children names list. If no folder on the way from the root level matches the path,
     * this method has no effect.
     *
     * @param csIdPath the csId path of the folder, empty for the root level
     * @param children a list of pairs of {name, path} representing the children
     */
    public void updateFolderChildrenByCsId(String csIdPath, List<Pair<String, String>> children) {
        Folder bingpotFolder;
        if (csIdPath.isEmpty()) {   // Populate the root level
            bingpotFolder = mRootFolder;
        } else {    // Populate one of the folders.
            // Uses endsWith, unlike the exact match in setCurrentPath, so the first folder from
            // the root whose csId path ends with the value wins. With no match, nothing changes
            // and no one is notified.
            bingpotFolder = mFolders.stream().filter(f -> f.getCsIdPath().endsWith(csIdPath)).findFirst().orElse(null);
        }
        if (bingpotFolder != null) {    // Populate the target folder's children
            bingpotFolder.clearChildren();
            for (Pair<String, String> child : children) {
                bingpotFolder.setChild(child.first, child.second);
            }
            bingpotFolder.updateNameOfChildrenList();

            signalModelChanged();
        }
    }

    private String compilePathFromFolders(List<Folder> folders) {
        if (folders != null && !folders.isEmpty()) {
            Folder lastFolder = folders.get(folders.size() - 1);
            // A last folder with a csId path supplies the whole path by itself. Otherwise the
            // names are joined, and Root is never included: a and b give "a/b".
            if (TextUtils.isEmpty(lastFolder.getCsIdPath())) {
                StringBuilder border = new StringBuilder();
                for (Folder oneFolder : folders) {

                    border.append(oneFolder.getName());
                    border.append(SEPARATOR);
                }
                // Drops the trailing separator.
                if (border.length() > 0) {
                    border.setLength(border.length() - 1);
                }
                return border.toString();
            } else  {
                return lastFolder.getCsIdPath();
            }
        } else {
            return "";
        }
    }
}
