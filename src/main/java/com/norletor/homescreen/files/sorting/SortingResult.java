/*
 * One titled group of tile models produced by sorting, with folders and files kept in separate
 * lists so getTiles always yields every folder before any file, each in insertion order. A group
 * also carries an "after" string and a GroupingAction, which is UPDATE unless the three-argument
 * constructor or the setter chooses another. Groups can be combined with mergeBack, which appends
 * another group's tiles and builds a range title.
 */
package com.norletor.homescreen.files.sorting;

import com.norletor.homescreen.tile.TileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SortingResult {
    private String mTitle;
    private String mAfter;
    private ArrayList<TileModel> mFolders;
    private ArrayList<TileModel> mFiles;
    private GroupingAction mGroupingAction;

    public enum GroupingAction {
        ADD,
        REMOVE,
        UPDATE
    }

    public SortingResult() {
        this("");
    }

    public SortingResult(String title) {
        mTitle = title;
        mFolders = new ArrayList<>();
        mFiles = new ArrayList<>();
        mAfter = "";
        mGroupingAction = GroupingAction.UPDATE;
    }

    public SortingResult(String title, String after, GroupingAction groupingAction) {
        mTitle = title;
        mFolders = new ArrayList<>();
        mFiles = new ArrayList<>();
        // A null after is stored as an empty string here, but setAfter accepts null as given.
        mAfter = after != null ? after : "";
        mGroupingAction = groupingAction;
    }

    public void setTitle(String title) {
        // Throws NullPointerException for a null title, keeping the title usable by mergeBack.
        this.mTitle = Objects.requireNonNull(title);
    }

    public String getTitle() {
        return mTitle;
    }

    public void addTile(TileModel tile) {
        // Only FOLDER tiles go to the folder list; every other tile type counts as a file.
        switch (tile.getTileType()) {
            case FOLDER: mFolders.add(tile); break;
            default: mFiles.add(tile); break;
        }
    }

    public void addAllTiles(List<TileModel> tiles) {
        for (TileModel t : tiles) {
            addTile(t);
        }
    }

    public void removeFolderIfExists(String folderCsId) {
        // Matches by suffix of the content URI, so every folder whose URI ends with the ID is
        // removed.
        mFolders.removeIf(t -> t.getContentUri().endsWith(folderCsId));
    }

    public void removeAllTiles() {
        mFolders.clear();
        mFiles.clear();
    }

    public List<TileModel> getTiles() {
        ArrayList<TileModel> tiles = new ArrayList<>(getTileCount());
        tiles.addAll(mFolders);
        tiles.addAll(mFiles);
        return tiles;
    }

    public int getTileCount() {
        return mFolders.size() + mFiles.size();
    }

    public void mergeBack(SortingResult subGroup) {
        // The merged title runs from the first character of this title to the last character of
        // the other, for example "Apple" merged with "Cherry" gives "A - y". An empty title
        // contributes a space. The tiles of the other group are appended after the existing
        // folders and files.
        String start = mTitle.length() > 0 ? mTitle.substring(0, 1) : " ";
        String end = subGroup.mTitle.length() > 0 ? subGroup.mTitle.substring(subGroup.mTitle.length() - 1) : " ";

        this.mTitle = start + " - " + end;
        mFolders.addAll(subGroup.mFolders);
        mFiles.addAll(subGroup.mFiles);
    }

    public void addFolderTileAtStart(TileModel newFolderTile) {
        // Non-folder tiles are silently ignored.
        if (newFolderTile.getTileType() == TileModel.TileType.FOLDER) {
            mFolders.add(0, newFolderTile);
        }
    }

    public void setAfter(String after) {
        mAfter = after;
    }

    public String getAfter() {
        return mAfter;
    }

    public void setGroupingAction(GroupingAction groupingAction) {
        mGroupingAction = groupingAction;
    }

    public GroupingAction getGroupingAction() {
        return mGroupingAction;
    }
}
