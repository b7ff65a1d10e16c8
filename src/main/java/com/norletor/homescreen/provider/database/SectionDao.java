/*
 * Declares Room queries over the Section table, which places srefid entries into sections, plus
 * two reads that join it to the SectionsItems and Shortcuts tables. Several reads skip rows with
 * srefid 0, and unassignSection moves a row to sectionId 0 instead of deleting it. Room supplies
 * the implementation, so each method's SQL alone decides its result.
 */
package com.norletor.homescreen.provider.database;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SectionDao {

    /**
     * REPLACE lets a Section with an existing id overwrite that row, and an id of 0 counts as
     * unset, so a new id is assigned. The returned long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Section sections);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Section> sections);

    @Query("DELETE FROM Section WHERE id = :id")
    int delete(final long id);

    /**
     * Removes the given srefids from this one section only; rows holding the same srefid in other
     * sections stay.
     */
    @Query("DELETE FROM Section " +
            "WHERE srefid in (:pages)" +
            " AND sectionId = :section;")
    int deleteFromSection(final List<Long> pages, final long section);

    @Query("UPDATE Section SET orderid = :orderId " +
            "WHERE id = :id")
    int updateOrderId(long id, long orderId);

    /**
     * Rows that name the argument as childSectionId are removed as well as those with that
     * sectionId.
     */
    @Query("DELETE FROM Section " +
            "WHERE sectionId = :sectionId OR childSectionId = :sectionId ")
    int deleteSection(final long sectionId);

    /**
     * Only the row pairing this section and page changes; it stays in the table with sectionId 0.
     */
    @Query("UPDATE Section SET sectionId = 0 " +
            "WHERE sectionId = :sectionId AND srefid = :pageId")
    int unassignSection(final long sectionId, final long pageId);

    /**
     * Returns a raw Cursor that the caller must close. Rows come from SectionsItems whose srefid
     * sits in the section as sectionId or childSectionId, sorted by title.
     */
    @Query(
            "SELECT id, sectionId, confname, title, wptitle, url, previewWidth, previewHeight, " +
                    "colorHex, backColorHex, uuid, srefid, shortcuttype, indexedhtml, css, " +
                    "js, shiftX, shiftY, zoom, bounce, fittobounds, excludeLinks, " +
                    "autoOpenLinks, order_id, loginurl, autologin, whitelistLinks, capturecss, " +
                    "newtab, privaten, rate, interval, x3tosstyle, internalIdentifier, " +
                    "setisshowstop, selectdomens, autoscroll, autoreload, articleMetaDataBlob, rate_has_set, " +
                    "alexaRank, blacklistLinks, capturetype, urlscanresult, opensafari, shortcutTemplate, lastUpdate, breadcrump " +
                    "FROM SectionsItems " +
                    "  WHERE srefid in (Select srefid FROM Section " +
                    "  WHERE (sectionId = :sectionId OR childSectionId = :sectionId)  AND (srefid <> 0) " +
                    ") " +
                    "ORDER BY title ASC;"
    )
    Cursor getAllItemsWithShortcutsJoined(long sectionId);

    /**
     * Uses the same section filter, but matches it against Shortcuts.id and maps the rows to
     * Shortcut objects.
     */
    @Query("SELECT * FROM Shortcuts WHERE id IN(Select srefid FROM Section " +
            "  WHERE (sectionId = :sectionId OR childSectionId = :sectionId) AND (srefid <> 0) " +
            ") " +
            "ORDER BY title ASC")
    List<Shortcut> getAllItemsWithSectionOrderedByShortcutName(long sectionId);

    /**
     * Unlike getAllItemsWithSectionNoOrder, this cursor also includes rows with srefid 0, and the
     * caller closes it.
     */
    @Query("SELECT * FROM Section WHERE sectionId = :sectionId ORDER BY orderid ASC")
    Cursor getAllItemsWithSection(long sectionId);

    @Query("SELECT * FROM Section WHERE sectionId = :sectionId AND srefid <> 0")
    List<Section> getAllItemsWithSectionNoOrder(long sectionId);

    /**
     * Because of the srefid <> 0 term, passing srefid 0 always returns null.
     */
    @Query("SELECT * FROM Section WHERE sectionId = :sectionId AND srefid = :srefid AND srefid <> 0 LIMIT 1")
    Section getItemWithSectionAndShortcutId(long sectionId, long srefid);

    @Query("SELECT * FROM Section WHERE sectionId = :sectionId ORDER BY orderid ASC")
    List<Section> getAll(long sectionId);

    /**
     * Returns rows whose sectionId differs from the argument; for example, passing 3 yields the
     * rows of every other section, sectionId 0 included.
     */
    @Query("SELECT * FROM Section WHERE sectionId <> :sectionId ORDER BY orderid ASC")
    List<Section> getAllNoFilters(long sectionId);

    /**
     * Every row of the section, in order.
     */
    @Query("SELECT * FROM Section WHERE sectionId = :sectionId ORDER BY orderid ASC")
    List<Section> getAllNoOrder(long sectionId);

    /**
     * Lists every Section row holding this srefid, one for each section it belongs to.
     */
    @Query("SELECT * FROM Section WHERE srefid = :srefid ORDER BY orderid ASC")
    List<Section> getSections(final long srefid);

    /**
     * page caps the row count; the section's rows, highest orderid first.
     */
    @Query("SELECT * FROM Section WHERE sectionId = :sectionId ORDER BY orderid DESC LIMIT :page")
    List<Section> getAllDesc(long sectionId, int page);

    @Query("SELECT * FROM Section ORDER BY orderid ASC")
    List<Section> getAll();

    @Query("DELETE FROM Section")
    void deleteAll();
}
