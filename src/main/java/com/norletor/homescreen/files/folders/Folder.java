package com.norletor.homescreen.files.folders;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class used to hold information about folders.
 */

class Folder {
    /**
     * Name of current folder
     */
    private String mName;

    /**
     * Represents hidden path (appended onto parent folder path) used to open up folder
     */
    private String mCsIdPath = "";

    /**
     * Cached display names of mSubFolder; setChild and clearChildren do not refresh it, so
     * updateNameOfChildrenList must follow them.
     */
    private List<String> mNameOfChildren = new ArrayList<>();

    // List of pair where each object is a pair of folder display name (Key) and their given CSid (value)
    private List<Pair<String, String>> mSubFolder = new ArrayList<>();

    Folder(String name) {
        mName = name;
    }

    Folder(String name, String path) {
        mName = name;
        mCsIdPath = path;
    }

    String getName() {
        return mName;
    }

    String getCsIdPath() {
        return mCsIdPath;
    }

    void setPath(String path) {
        this.mCsIdPath = path;
    }

    List<Pair<String, String>> getChildren() {
        // Returns the live list, so changes by callers affect this folder.
        return mSubFolder;
    }

    List<String> getNameOfChildren() {
        // Read-only view of the cache; it reflects later rebuilds.
        return Collections.unmodifiableList(mNameOfChildren);
    }

    void setChildren(List<String> listOfName) {
        mSubFolder.clear();
        for (String name : listOfName) {
            // Names set this way have an empty CSid path.
            mSubFolder.add(Pair.create(name, ""));
        }
        updateNameOfChildrenList();
    }

    void setChild(String displayName, String path) {
        mSubFolder.add(Pair.create(displayName, path));
    }

    void updateNameOfChildrenList() {
        mNameOfChildren.clear();
        for (Pair<String,String> pair : mSubFolder) {
            mNameOfChildren.add(pair.first);
        }
    }

    void clearChildren() {
        mSubFolder.clear();
    }
}
