/*
 * Filters an in-memory tile list by a case-insensitive substring match on labels and returns the
 * matches in alphabetical order.
 */
package com.norletor.homescreen.files.search;

import android.text.TextUtils;

import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local file search model
 */
public class SearchLocalFileModel {
    private List<TileModel> mSearchableFiles;
    /**
     * Reused on every call, so the next searchFiles call empties a list returned earlier.
     */
    private List<TileModel> mSearchResults = new ArrayList<>();

    public void setSearchableFiles(List<TileModel> list) {
        mSearchableFiles = list;
    }

    public List<TileModel> searchFiles(String constraintString) {
        mSearchResults.clear();
        if (mSearchableFiles == null || mSearchableFiles.size() == 0) {
            return mSearchResults;
        }
        if (TextUtils.isEmpty(constraintString)) {
            // An empty or null query returns the source list itself, unsorted and not copied.
            return mSearchableFiles;
        }
        constraintString = constraintString.toLowerCase();

        for (TileModel tileModel : mSearchableFiles) {
            String label = tileModel.getLabel().toLowerCase();

            // trim off extension from label
            if (!"notebook".equals(constraintString) &&
                    !"pdf".equals(constraintString)) {
                label = FileUtils.getFileNameWithoutExtension(label);
            }
            if (label.contains(constraintString)) {
                mSearchResults.add(tileModel);
            }
        }
        Collections.sort(mSearchResults, Utils.getTileModelAlphaSort());
        return mSearchResults;
    }
}
