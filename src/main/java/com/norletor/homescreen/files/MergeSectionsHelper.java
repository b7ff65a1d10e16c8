/*
 * Holds its own copy of a list of TilesSection objects and inserts, removes or updates sections by
 * title while keeping their order.
 */
package com.norletor.homescreen.files;

import android.util.Log;

import com.norletor.homescreen.recycler.TilesSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class MergeSectionsHelper {
    private static final String TAG = "MergeSectionsHelper";
    private ArrayList <TilesSection> mMergedSections;

    MergeSectionsHelper(List <TilesSection> tilesSections) {
        mMergedSections = new ArrayList <> (tilesSections);
    }

    /**
     * Returns the internal list itself, so later changes made here show in it.
     */
    List <TilesSection> getMergedSections() {
        return mMergedSections;
    }

    /**
     * Skips a section already present; an empty after appends it. Otherwise the counter stops one
     * past the section titled after, so with [A, B, C] and after "B" it reaches 2 and gives [A, B,
     * new, C], while after "C" reaches 3, equal to the size, and appends. An unmatched title only
     * logs and adds nothing.
     */
    void addTilesSection(TilesSection tilesSection, String after) {
        if (isAlreadyInMergedSections(tilesSection)) {
            Log.e(TAG, "section " + tilesSection.getTitle() + "is already added");
            return;
        }

        int tilesSectionPos = 0;
        boolean positionFound = false;
        if (!after.isEmpty()) {
            for (TilesSection s: mMergedSections) {
                tilesSectionPos++;
                if (s != null && Objects.equals(s.getTitle(), after)) {
                    positionFound = true;
                    break;
                }
            }
        } else {
            mMergedSections.add(tilesSection);
            return;
        }

        // insert right after the section titled "after"
        if (positionFound) {
            if (tilesSectionPos < mMergedSections.size()) {
                mMergedSections.add(tilesSectionPos, tilesSection);
            } else {
                mMergedSections.add(tilesSection);
            }
        } else {
            Log.e(TAG, "after not found in addTilesSection, section to add: " + tilesSection.getTitle() +
                ", after: " + after);
        }
    }

    /**
     * Uses the section's equals, not its title, to detect duplicates.
     */
    private boolean isAlreadyInMergedSections(TilesSection tilesSection) {
        boolean ret = false;
        for (TilesSection section: mMergedSections) {
            if (tilesSection.equals(section)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Removes only the first section with that title; breaking right after the removal is
     * required, since continuing the for-each over the changed ArrayList would throw
     * ConcurrentModificationException.
     */
    void removeTilesSection(String sectionTitle) {
        int tilesSectionPos = 0;
        for (TilesSection section: mMergedSections) {
            if (section != null && Objects.equals(section.getTitle(), sectionTitle)) {
                mMergedSections.remove(tilesSectionPos);
                break;
            }

            tilesSectionPos++;
        }
    }

    /**
     * Replaces the tiles of the first section with the same title, keeping its position; with no
     * match nothing changes.
     */
    void updateTilesSection(TilesSection updatedSection) {
        for (TilesSection section: mMergedSections) {
            if (section != null && Objects.equals(section.getTitle(), updatedSection.getTitle())) {
                section.setTiles(updatedSection.getTiles());
                break;
            }
        }
    }
}
