/*
 * Keeps the Shortcut table and the Section membership rows that place shortcuts into the apps,
 * recent and favorites lists, working only through the AppDatabase DAOs and raw queries. Additions
 * go through insertIntoShortcutsTable, which finds an existing row by a type-dependent key and
 * overwrites it, and then through the private insertIntoSection, which moves or appends the
 * membership row to the end and renumbers the whole section. Removing a row from recent or
 * favorites calls checkAndRemoveShortcutEntry, which deletes the shortcut and its preview image
 * once no other section still holds it. Section ids are static values on DatabaseInitializer, and
 * most entry points refuse to act while the needed id is not positive. Order ids are kept sparse
 * so a drag move can take the midpoint between two neighbours without rewriting every row.
 */
package com.norletor.homescreen.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.homescreen.addingapps.Holder;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DbOperations {

    private static final String TAG = "DbOperations";

    /**
     * Spacing between consecutive order ids after renumbering, giving 128, 256, 384 and so on. The
     * gaps let moveItemWithinSection pick a midpoint. The field is public and not final, so
     * changing it alters every later renumbering.
     */
    public static int ORDER_ID_GAP = 128;

    /**
     * Writes or merges the shortcut first so it has a row id, then links that id into the section.
     * The section row goes to the end, and the oldest rows are evicted when maxRows is positive
     * and the section is full. Returns the shortcut with its id filled in.
     */
    public static Shortcut insertIntoShortcutsAndSection(AppDatabase db, final Shortcut shortcut, final long sectionId, final int maxRows) {
        Shortcut newShortcut = insertIntoShortcutsTable(db, shortcut);
        insertIntoSection(db, newShortcut, sectionId, maxRows);

        return newShortcut;
    }

    /**
     * The lookup key depends on the type. An application is matched by package and type, and a web
     * application with a non-empty content service id is matched by that id. Anything else is
     * matched by uri. On a match the passed object takes the stored id and replaces the whole
     * stored row. The argument itself is mutated and returned, never a copy.
     */
    public static Shortcut insertIntoShortcutsTable(AppDatabase db, final Shortcut shortcut) {
        Shortcut oldShortcut = null;

        Log.d(TAG, "Shortcut: " + shortcut.previewUri);

        if (shortcut.shortcutType == HomeScreenContract.ShortcutType.ST_APPLICATION.getValue()) {
            oldShortcut = db.shortcutDao().getWithAppType(shortcut.appPackage, HomeScreenContract.ShortcutType.ST_APPLICATION.getValue());
        } else if (shortcut.shortcutType == HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue()
                && shortcut.contentServiceId != null && shortcut.contentServiceId.length() > 0) {
            oldShortcut = db.shortcutDao().getWithContentServiceId(shortcut.contentServiceId);
        } else {
            oldShortcut = db.shortcutDao().getWithUri(shortcut.uri);
        }

        if (oldShortcut != null) {
            shortcut.id = oldShortcut.id;

            // A name the user edited survives re-registration, because the incoming name is
            // swapped for the stored one and the flag is carried over.
            if (oldShortcut.nameEditedByUser) {
                shortcut.nameEditedByUser = true;
                shortcut.name = oldShortcut.name;
            }

            //update old row with new values
            db.shortcutDao().updateShortcuts(shortcut);

            return shortcut;
        }

        // Insert new Shortcut.
        shortcut.id = db.shortcutDao().insert(shortcut);

        return shortcut;
    }

    public static void deleteFromShortcutsTable(AppDatabase db, long id) {
        db.shortcutDao().deleteWithId(id);
    }

    public static void deleteShortcutsByUriPart(AppDatabase db, final String uriPart) {
        // Wraps the part as a LIKE-style pattern so it must be followed by a slash somewhere in
        // the value; for example "abc" becomes "%abc/%".
        db.shortcutDao().deleteShortcutsByUriPart("%" + uriPart + "/%");
    }

    public static void deleteAllShortcutsBySection(AppDatabase db, long sectionId) {
        db.shortcutDao().deleteShortcutsBySection(sectionId);
    }

    /**
     * Builds apps-section rows in list order with order ids 128, 256, 384 and so on. It does not
     * look at rows already in the section, and it reads each shortcut's id, so the shortcuts must
     * already be inserted.
     */
    public static void insertNewListIntoAppsSection(AppDatabase db, final List<Shortcut> shortcuts) {
        List<Section> newItems = new ArrayList<>();
        for (int i = 0; i < shortcuts.size(); i++) {
            Section row = new Section();
            row.orderid = ORDER_ID_GAP * (i + 1);
            row.sectionId = DatabaseInitializer.APPS_SECTION_ID;
            row.srefid = shortcuts.get(i).id;
            newItems.add(row);
        }

        db.sectionDao().insert(newItems);
    }

    /**
     * The parameter named sessionId is the section id. If the shortcut already has a row there,
     * that row gets Long.MAX_VALUE and the section is renumbered. Otherwise a capped, full section
     * loses rows from the front of getAll's list before the insert. For example, with maxRows 10
     * and 10 rows the first row goes, and with 12 rows the first 3 go, leaving 9 plus the new one.
     * Returns the section row id.
     */
    private static long insertIntoSection(AppDatabase db, final long sessionId, final long shortcutId, final int maxRows) {
        List<Section> items = db.sectionDao().getAll(sessionId);
        if (items == null) {
            items = new ArrayList<>();
        }

        Section itemToUpdate = null;
        Iterator<Section> iterator = items.iterator();
        while (iterator.hasNext()) {
            Section item = iterator.next();
            if (item.srefid == shortcutId) {
                itemToUpdate = item;
                // move it to end of list
                items.remove(item);
                items.add(itemToUpdate);

                break;
            }
        }

        if (itemToUpdate == null) {
            // add new item
            if (maxRows > 0 && items.size() >= maxRows) {
                // subList is a view, so clearing it afterwards also drops the deleted rows from
                // the local list.
                List<Section> itemsToDelete = items.subList(0, items.size() - maxRows + 1);
                for (int i = 0; i < itemsToDelete.size(); i++) {
                    db.sectionDao().delete(itemsToDelete.get(i).id);
                }
                itemsToDelete.clear();
            }

            // The new row carries Long.MAX_VALUE as its order id, so it sorts after every
            // renumbered row until resetOrderIDs gives it the last regular slot.
            int id = (int) db.sectionDao().insert(createNewEntry(shortcutId, sessionId));
            resetOrderIDs(db, sessionId);
            return id;
        }

        //update existing
        db.sectionDao().updateOrderId(itemToUpdate.id, Long.MAX_VALUE);
        // Long.MAX_VALUE is larger than any renumbered id, so the moved row sorts after all others
        // when resetOrderIDs reloads and renumbers the section.
        resetOrderIDs(db, sessionId);
        return itemToUpdate.id;
    }

    /**
     * Every new entry starts at Long.MAX_VALUE so that it sorts last until the section is
     * renumbered.
     */
    private static Section createNewEntry(long shortcutId, long sectionId) {
        Section row = new Section();
        row.orderid = Long.MAX_VALUE;
        row.srefid = shortcutId;
        row.sectionId = sectionId;

        return row;
    }

    public static long insertIntoSection(AppDatabase db, final Shortcut shortcut, final long sessionId, final int maxRows) {
        return insertIntoSection(db, sessionId, shortcut.id, maxRows);
    }

    /**
     * Entry point for ContentValues from the provider. The holder receives the shortcut id before
     * the section insert. Recent and favorites return their content URI with the section row id
     * appended. Any other section still gets its row but returns null.
     */
    public static Uri insertIntoSection(AppDatabase db, long section, ContentValues cv, int maxRows,
                                        ObjectHolder<Long> shortcutIdHolder) {

        Shortcut shortcut = updateShortcut(db, cv);
        if (shortcut == null) {
            return null;
        }

        shortcutIdHolder.setValue(new Long(shortcut.id));

        long rowId = insertIntoSection(db, shortcut, section, maxRows);

        if (section == DatabaseInitializer.RECENT_SECTION_ID) {
            return Uri.withAppendedPath(HomeScreenContract.CONTENT_URI_RECENT, Long.toString(rowId));
        } else if (section == DatabaseInitializer.FAVORITES_SECTION_ID) {
            return Uri.withAppendedPath(HomeScreenContract.CONTENT_URI_FAVOURITES, Long.toString(rowId));
        }

        return null;
    }

    /**
     * Merges into an existing row only when exactly one shortcut has the same uri. In that case
     * the date is always refreshed, the preview only fills a missing value, and the name changes
     * only if one was supplied and the user has not renamed it. Zero or several matches fall
     * through to insertIntoShortcutsTable and its own key rules.
     */
    private static Shortcut updateShortcut(AppDatabase db, ContentValues cv) {
        Shortcut shortcut = contentValuesToShortcut(cv);

        List<Shortcut> shortcuts = db.shortcutDao().getShortcutsByUri(shortcut.uri);
        Log.d(TAG, "shortcuts size: " + shortcuts.size());
        if(shortcuts.size() == 1) {
            Shortcut oldShortcut = shortcuts.get(0);
            oldShortcut.dateModified = shortcut.dateModified;
            if(oldShortcut.previewUri == null) {
                oldShortcut.previewUri = shortcut.previewUri;
            }
            String newName = cv.getAsString("name");
            if (!oldShortcut.nameEditedByUser && newName != null) {
                oldShortcut.name = newName;
            }

            db.shortcutDao()
                .updateShortcuts(oldShortcut);

            return oldShortcut;
        }

        return insertIntoShortcutsTable(db, shortcut);
    }

    /**
     * Maps provider ContentValues onto a fresh Shortcut. When keyUri is non-empty it becomes the
     * identity uri and "uri" becomes viewActionUri; for example keyUri "k" with uri "u" gives uri
     * "k" and viewActionUri "u". Without keyUri, "uri" is the identity and viewActionUri stays
     * null.
     */
    public static Shortcut contentValuesToShortcut(ContentValues cv) {
        Shortcut shortcut = new Shortcut();
        shortcut.mimeType = (String) cv.get("mimeType");
        shortcut.name = (String) cv.get("name");
        shortcut.previewUri = (String) cv.get("previewUri");

        // The path is taken from the parsed "uri" only when a MIME type is present and does not
        // contain the browser package string checked here.
        if (shortcut.mimeType != null && !shortcut.mimeType.contains("org.chromium.chrome")) {
            String uri = (String) cv.get("uri");
            if (uri != null) {
                shortcut.path = Uri.parse(uri).getPath();
            }
        }

        if (cv.containsKey("shortcutType")) {
            // Only the input type is taken over, everything else becomes a plain shortcut.
            Integer shortcutType = cv.getAsInteger("shortcutType");
            // getAsInteger yields null for a missing or non-numeric value, and that also ends up
            // as ST_SHORTCUT.
            if (shortcutType != null && shortcutType == HomeScreenContract.ShortcutType.ST_INPUT.getValue()) {
                shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_INPUT.getValue();
            } else {
                shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();
            }
        } else {
            shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();
        }

        shortcut.uri = (String) cv.get("keyUri");

        if (shortcut.uri == null || shortcut.uri.length() == 0) {
            shortcut.uri = (String) cv.get("uri");
            shortcut.viewActionUri = null;
        } else {
            shortcut.viewActionUri = (String) cv.get("uri");
        }

        // userRef is always cleared, whatever the ContentValues hold.
        shortcut.userRef = null;
        shortcut.appPackage = (String) cv.get("appPackage");
        shortcut.dateModified = cv.getAsLong("dateModified");

        return shortcut;
    }

    /**
     * Joins Section to Shortcut for one section and optionally narrows the rows with the caller's
     * where clause, joined by AND. The section id is always the first bind argument and the
     * caller's arguments follow it. For example, section 5 with "name = ?" and ["x"] binds
     * ["5","x"]. Returns the total number of section rows deleted.
     */
    public static long deleteFromSession(AppDatabase db, final long session, String whereClause, String[] selectionArgs) {
        final String SQL_QUERY = "SELECT Section.id AS sectionId, Shortcut.id AS shortcutId FROM Section INNER JOIN Shortcut"
                + " ON Section.srefid = Shortcut.id WHERE sectionId = ?";


        String sqlQuery = whereClause != null ? SQL_QUERY + " AND " + whereClause : SQL_QUERY;
        final String[] args = new String[1 + (selectionArgs != null ? selectionArgs.length : 0)];

        args[0] = Long.toString(session);

        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                args[i + 1] = selectionArgs[i];
            }
        }

        Cursor cursor = db.query(sqlQuery, args);

        List<Long> sectionList = new ArrayList<>();
        List<Long> shortcutList = new ArrayList<>();

        // Get row ids.
        try {
            // Every id is gathered and the cursor is closed before any delete runs, so no row is
            // removed while the query cursor is still open.
            while (cursor.moveToNext()) {
                int sectionIdIdx = cursor.getColumnIndex("sectionId");
                int shortcutIdIdx = cursor.getColumnIndex("shortcutId");

                // Rows whose aliased columns cannot be found are logged and skipped, so they are
                // neither deleted nor checked.
                if (sectionIdIdx < 0 || shortcutIdIdx < 0) {
                    Log.e(TAG, "Section id or shortcut id index < 0");
                    continue;
                }

                long sectionId = cursor.getLong(sectionIdIdx);
                long shortcutId = cursor.getLong(shortcutIdIdx);

                sectionList.add(sectionId);
                shortcutList.add(shortcutId);
            }
        } finally {
            cursor.close();
        }

        int ret = 0;
        for (Long sectionId: sectionList) {
            ret += db.sectionDao().delete(sectionId);
        }

        // Check if there are orphan tile data.
        for (Long shortcutId: shortcutList) {
            // The orphan check runs after all section rows are gone. It only deletes anything when
            // this section is recent or favorites.
            checkAndRemoveShortcutEntry(db, session, shortcutId);
        }

        return ret;
    }

    /**
     * maxRows 0 means favorites are never trimmed. Success is a positive section row id, and an
     * already favorited shortcut is just moved to the end.
     */
    public static boolean insertIntoFavorite(AppDatabase db, final long shortcutId) {
        Shortcut shortcut = db.shortcutDao().getWithId(shortcutId);
        if (shortcut == null) {
            Log.e(TAG, "Shortcut id does not exists in db.");
            return false;
        }

        if (DatabaseInitializer.FAVORITES_SECTION_ID <= 0) {
            Log.e(TAG, "Favorites section does not exists in db.");
            return false;
        }

        long row = insertIntoSection(db, shortcut, DatabaseInitializer.FAVORITES_SECTION_ID, 0);
        return row > 0;
    }

    public static boolean deleteFromFavorite(AppDatabase db, long shortcutId) {
        if (DatabaseInitializer.FAVORITES_SECTION_ID <= 0) {
            Log.e(TAG, "Favorites section does not exists in db.");
            return false;
        }

        return deleteFromSection(db, DatabaseInitializer.FAVORITES_SECTION_ID, shortcutId);
    }

    /**
     * Writes the name directly and leaves nameEditedByUser as it is. It still refuses to run while
     * the favorites section id is not positive.
     */
    public static void updateShortcutTitle(AppDatabase db, Shortcut shortcut, String newTitle) {
        if (DatabaseInitializer.FAVORITES_SECTION_ID <= 0) {
            Log.e(TAG, "Favorites section does not exists in db.");
            return;
        }

        if (shortcut == null) {
            Log.e(TAG, "Shortcut is null.");
            return;
        }

        db.shortcutDao().updateName(shortcut.id, newTitle);
    }

    public static boolean isItemFavorited(AppDatabase db, long shortcutId) {
        if (DatabaseInitializer.FAVORITES_SECTION_ID <= 0) {
            Log.e(TAG, "Error, favorites table does not exist.");
            return false;
        }

        Section item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.FAVORITES_SECTION_ID, shortcutId);
        return item != null;
    }

    public static boolean deleteFromSection(AppDatabase db, long section, long shortcutId) {
        Section item = db.sectionDao().getItemWithSectionAndShortcutId(section, shortcutId);
        if (item == null) {
            Log.e(TAG, "Shortcut id does not exists in db.");
            return false;
        }

        // The orphan check runs only when a row was really deleted, so a failed delete never
        // removes the shortcut.
        int count = db.sectionDao().delete(item.id);
        if (count > 0) {
            // Shortcut should remain only if it is in recent and apps, favourites and recent, favourites and apps.
            // If it is not in one of those three combinations it should be removed.
            checkAndRemoveShortcutEntry(db, section, shortcutId);
        }

        return count > 0;
    }

    /**
     * The preview image file is removed only after the database delete reports at least one row,
     * so images of rows that still exist are kept.
     */
    public static int deleteShortcut(AppDatabase db, long shortcutId) {
        int deletedShortcutRows = db.shortcutDao().deleteWithId(shortcutId);
        if (deletedShortcutRows > 0) {
            PreviewManager.getPreviewFileManager(null).deleteImageForShortcut(shortcutId);
        } else {
            Log.e(TAG, "Deleting shortcut returned 0");
        }

        return deletedShortcutRows;
    }

    /**
     * Only looks at the other sections, never at the one being left, so it gives the same answer
     * before or after that row is deleted. Leaving any section other than recent or favorites
     * never deletes the shortcut. For example, a shortcut in recent only that is removed from
     * favorites is kept.
     */
    private static void checkAndRemoveShortcutEntry(AppDatabase db, long section, long shortcutId) {
        if (section == DatabaseInitializer.RECENT_SECTION_ID) {
            // Shortcut should remain only if it is in favorites or in apps, if it is removed from recent.
            Section item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.FAVORITES_SECTION_ID, shortcutId);
            if (item == null) {
                item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.APPS_SECTION_ID, shortcutId);
                if (item == null) {
                    deleteShortcut(db, shortcutId);
                }
            }
        } else if (section == DatabaseInitializer.FAVORITES_SECTION_ID) {
            // Shortcut should remain only if it is in recent or in apps, if it is removed from favorites.
            Section item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.RECENT_SECTION_ID, shortcutId);
            if (item == null) {
                item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.APPS_SECTION_ID, shortcutId);
                if (item == null) {
                    deleteShortcut(db, shortcutId);
                }
            }
        }
    }

    public static boolean deleteFromRecent(AppDatabase db, long shortcutId) {
        if (DatabaseInitializer.RECENT_SECTION_ID <= 0) {
            Log.e(TAG, "Recent section does not exists in db.");
            return false;
        }

        return deleteFromSection(db, DatabaseInitializer.RECENT_SECTION_ID, shortcutId);
    }

    /**
     * The projection is joined with commas, or "*" when it is empty. The selection is appended
     * with AND after the section filter, and its arguments follow the section id. The caller owns
     * the returned cursor and must close it.
     */
    public static Cursor queryFromSession(AppDatabase db, final long section, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String SQL_QUERY = "SELECT " + ((projection != null && projection.length > 0) ? TextUtils.join(",", projection) : "*")
                + " FROM Section INNER JOIN Shortcut ON Section.srefid = Shortcut.id WHERE sectionId = ?";

        String sqlQuery = selection != null ? SQL_QUERY + " AND " + selection : SQL_QUERY;
        String[] args = new String[1 + (selectionArgs != null ? selectionArgs.length : 0)];

        args[0] = Long.toString(section);

        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                args[i + 1] = selectionArgs[i];
            }
        }

        if (sortOrder != null) {
            sqlQuery += " ORDER BY " + sortOrder;
        }

        return db.query(sqlQuery, args);
    }

    /**
     * Recent is capped at RECENT_MAX_ROWS, so the oldest rows are evicted, and re-adding an
     * existing entry only moves it to the end.
     */
    public static boolean addToRecent(AppDatabase db, long shortcutId) {
        if (DatabaseInitializer.RECENT_SECTION_ID <= 0) {
            Log.e(TAG, "Recent section does not exists in db.");
            return false;
        }

        long row = insertIntoSection(db, DatabaseInitializer.RECENT_SECTION_ID, shortcutId, AppDatabase.RECENT_MAX_ROWS);
        return row > 0;
    }

    /**
     * Renumbers rows in the order getAll returns them, giving 128, 256, 384 and so on, with one
     * update per row. A null list leaves the section unchanged.
     */
    private static void resetOrderIDs(AppDatabase db, final long section) {
        List<Section> items = db.sectionDao().getAll(section);
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Section item = items.get(i);
            db.sectionDao().updateOrderId(item.id, ORDER_ID_GAP * (i + 1));
        }
    }

    /**
     * id is the section and tileId the shortcut. to is a slot index from 0 to size, and from only
     * takes part in the range and no-op checks. The row gets the midpoint of its new neighbours'
     * order ids. With 128, 256 and 384, to=1 gives 192, to=0 gives 64 (from 0 and 128) and to=3
     * gives 448 (from 384 and 512).
     */
    public static void moveItemWithinSection(AppDatabase db, final long id, final long tileId, final int from, final int to) {
        List<Section> items = db.sectionDao().getAll(id);
        if (items == null) {
            return;
        }

        if (from < 0 || from > items.size() || to < 0 || to > items.size()) {
            return; //outside range
        }

        if (from == to) {
            return; //nothing changed
        }

        Section itemToPermutate = db.sectionDao().getItemWithSectionAndShortcutId(id, tileId);
        if (itemToPermutate == null) {
            return;
        }

        List<Long> orderIds = getOrderIds(items, to);
        if (orderIds == null) {
            return;
        }

        // With a difference of 0 or 1 there is no integer strictly between the neighbours; for
        // example 200 and 201 give a midpoint of 200. So the section is renumbered and the
        // neighbours are read again.
        if ((orderIds.get(1) - orderIds.get(0) == 1) || (orderIds.get(1) - orderIds.get(0) == 0)) {
            Log.d(TAG, "Not enough of a gap between order IDs - resetting.");
            resetOrderIDs(db, id);
            items = db.sectionDao().getAll(id); //refresh item list
            orderIds = getOrderIds(items, to);
            if (orderIds == null) {
                return;
            }
        }

        long newId = (orderIds.get(0) + orderIds.get(1)) / 2;

        db.sectionDao().updateOrderId(itemToPermutate.id, newId);
    }

    /**
     * Returns the pair of neighbour order ids for slot to. Before the first row the lower bound is
     * 0. After the last row the upper bound is the last order id plus ORDER_ID_GAP, so appending
     * never needs a renumber.
     */
    private static List<Long> getOrderIds(List<Section> items, final int to) {
        List<Long> ret = new ArrayList<>();
        int size = items.size();

        Section prevItem = to == 0 ? null : items.get(to - 1);
        Section nextItem = to == size ? null : items.get(to);

        if ((prevItem == null && to != 0) || (nextItem == null && to != size)) {
            return null; //outside range
        }

        long id1 = prevItem == null ? 0 : prevItem.orderid;
        long id2 = nextItem == null ? items.get(size - 1).orderid + ORDER_ID_GAP : nextItem.orderid;

        ret.add(id1);
        ret.add(id2);

        return ret;
    }

    /**
     * Collects the ids first and issues a single bulk update. An empty or null id list skips the
     * DAO call entirely.
     */
    public static void changeWebShortcutsVisibility(AppDatabase db, boolean disabledBySetting) {
        List<Long> ids = db.shortcutDao().getAllWebContentIds();
        if (ids != null && !ids.isEmpty()) {
            db.shortcutDao().updateExtraShortcutDataVisibilityById(disabledBySetting, ids);
        }
    }

    static void changeChromeboxShortcutsVisibility(AppDatabase db, boolean disabledBySetting) {
        List<Long> ids = db.shortcutDao().getAllChromeboxIds();
        if (ids != null && !ids.isEmpty()) {
            db.shortcutDao().updateExtraShortcutDataVisibilityById(disabledBySetting, ids);
        }
    }

    public static void changeAppShortcutsVisibility(AppDatabase db, final String packageName, final boolean hidden) {
        db.shortcutDao().updateAppShortcutVisibility(packageName, hidden);
    }

    /**
     * Only accepts a shortcut that has a uri and whose package equals the browser package string.
     * It is skipped when a web app with the same lower-cased base URL exists, and a base-URL
     * IllegalStateException also yields null. ret is the same object as newShortcut, because
     * insertIntoShortcutsTable returns its argument.
     */
    public static Shortcut insertFavoritedWebLinkIntoApp(AppDatabase db, long shortcutId) {
        Shortcut shortcutItem = db.shortcutDao().getWithId(shortcutId);
        if (shortcutItem == null) {
            return null;
        }

        if (shortcutItem.uri == null || !"org.chromium.chrome".equals(shortcutItem.appPackage)) {
            return null;
        }

        if (DatabaseInitializer.APPS_SECTION_ID <= 0) {
            Log.e(TAG, "Apps section does not exists in DB!");
            return null;
        }

        try {
            if (isWebAppExists(db, shortcutItem.uri)) {
                Log.d(TAG, "The app with the same URL is already in DB. Skipping adding...");
                return null;
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Error occured!", ex);
            return null;
        }

        Shortcut newShortcut = DatabaseInitializer.createWebAppRootShortcut(shortcutItem.uri, shortcutItem.name);
        Shortcut ret = insertIntoShortcutsAndSection(db, newShortcut, DatabaseInitializer.APPS_SECTION_ID, 0);
        return ret.id > 0 ? newShortcut : null;
    }

    private static boolean isWebAppExists(AppDatabase db, final String url) throws IllegalStateException {
        // The base URL is lower-cased before the view-action lookup, so the comparison ignores
        // case.
        String baseUrl = Utils.getBaseUrl(url).toLowerCase();

        return db.shortcutDao().getWebAppWithViewAction(baseUrl) != null;
    }

    /**
     * Only web apps and browser-package web shortcuts (package compared ignoring case) are
     * editable here, and web apps with a content service id are refused. The edited flag latches:
     * once true it stays true, otherwise it becomes true only when the title differs from the
     * stored name. The modification time is always set to now.
     */
    public static void updateWebAppOrShortcutNameAndUrlByUser(AppDatabase db, long shortcutId, String title, String url) {
        Shortcut shortcutItem = db.shortcutDao().getWithId(shortcutId);
        if (shortcutItem == null) {
            Log.e(TAG, "Null shortcut while updating app name and url.");
            return;
        }

        boolean isWebApp = shortcutItem.shortcutType == HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue();
        boolean isWebShortcut = shortcutItem.shortcutType == HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue()
                && shortcutItem.appPackage != null && shortcutItem.appPackage.equalsIgnoreCase("org.chromium.chrome");

        if (!isWebApp && !isWebShortcut) {
            Log.e(TAG, "Calling a method to updated web shortcut or web app but shortcut is neither.");
            return;
        }

        if (isWebApp && shortcutItem.contentServiceId != null &&
                shortcutItem.contentServiceId.length() > 0) {
            Log.d(TAG, "Editing a content service app, this is not allowed.");
            return;
        }

        boolean editedByUser = shortcutItem.nameEditedByUser ? shortcutItem.nameEditedByUser
                : !Utils.isStringEqual(shortcutItem.name, title);
        Log.d(TAG, "Shortcut id: " + shortcutId + " is edited by user: " + editedByUser);

        String keyUri = null;
        String viewActionUri = null;

        if (isWebApp) {
            // A web app's key uri is rebuilt from the URL, and the cached preview image is dropped
            // when that key changes. The raw URL becomes the view action.
            keyUri = DatabaseInitializer.buildWebAppUri(url);

            if (!Utils.isStringEqual(keyUri, shortcutItem.uri)) {
                PreviewManager.getPreviewFileManager(null).deleteImageForShortcut(shortcutId);
            }
            viewActionUri = url;
        } else  {
            // For a web shortcut the URL itself is the key, and the view action uri is written as
            // null.
            keyUri = url;
        }

        db.shortcutDao().updateNameAndUrlByUser(shortcutId, title, keyUri, viewActionUri, System.currentTimeMillis(), editedByUser);
    }

    /**
     * Returns -1 for an empty URL or a missing apps section. A non-empty content service id
     * selects the content-service factory. Re-adding merges into the existing row and moves it to
     * the end of the uncapped apps section.
     */
    public static long insertWebAppIntoApps(AppDatabase db, final String url, final String title, final String contentServiceId, final String previewUrl) {
        if (url == null || url.length() == 0) {
            return -1;
        }

        if (DatabaseInitializer.APPS_SECTION_ID <= 0) {
            Log.e(TAG, "Apps section does not exists in DB!");
            return -1;
        }

        Shortcut shortcutRow;
        if (contentServiceId != null && contentServiceId.length() > 0) {
            shortcutRow = DatabaseInitializer.createCSWebAppShortcut(url, title, contentServiceId, previewUrl);
        } else {
            shortcutRow = DatabaseInitializer.createWebSearchAppShortcut(url, title);
        }
        shortcutRow = insertIntoShortcutsTable(db, shortcutRow);
        insertIntoSection(db, shortcutRow, DatabaseInitializer.APPS_SECTION_ID, 0);

        return shortcutRow.id;
    }

    /**
     * The holder is set to false first, so callers always read a definite value even on early
     * returns. A shortcut is returned, and the holder set true, only when the built web-app uri
     * matches ignoring case, the row is a web application and it sits in the apps section.
     */
    public static Shortcut isWebAppAlreadyAdded(AppDatabase db, String url, Holder<Boolean> originalApp) {
        if (originalApp != null) {
            originalApp.value = false;
        }

        if (url == null || url.length() == 0) {
            return null;
        }

        String uri = DatabaseInitializer.buildWebAppUri(url);

        Shortcut shortcut = db.shortcutDao().getWithUriCaseInsensitive(uri);
        if (shortcut == null) {
            return null;
        }

        if (shortcut.shortcutType != HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue()) {
            return null;
        }

        Section item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.APPS_SECTION_ID, shortcut.id);
        if (item == null) {
            return null;
        }

        if (originalApp != null) {
            originalApp.value = true;
        }

        return shortcut;
    }

    /**
     * Same contract as isWebAppAlreadyAdded, but the lookup is by content service id, and both web
     * application and application types qualify.
     */
    public static Shortcut isAppStoreAppAlreadyAdded(AppDatabase db, String remoteId, Holder<Boolean> originalApp) {
        if (originalApp != null) {
            originalApp.value = false;
        }

        if (TextUtils.isEmpty(remoteId)) {
            return null;
        }

        Shortcut shortcut = db.shortcutDao().getWithContentServiceId(remoteId);
        if (shortcut == null) {
            return null;
        }

        if (shortcut.shortcutType != HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue()
                && shortcut.shortcutType != HomeScreenContract.ShortcutType.ST_APPLICATION.getValue()) {
            return null;
        }

        Section item = db.sectionDao().getItemWithSectionAndShortcutId(DatabaseInitializer.APPS_SECTION_ID, shortcut.id);
        if (item == null) {
            return null;
        }

        if (originalApp != null) {
            originalApp.value = true;
        }

        return shortcut;
    }

    /**
     * The stored row is replaced by the factory-built object under the old id. Every stored field
     * therefore takes whatever that object carries, not only uri, title and thumbnail.
     */
    public static boolean updateCSWebApp(AppDatabase db, String uri, String title, String contentServiceId, String thumbnailUrl) {
        Shortcut shortcut = db.shortcutDao().getWithContentServiceId(contentServiceId);
        if (shortcut == null) {
            return false;
        }

        Shortcut newShortcut = DatabaseInitializer.createCSWebAppShortcut(uri, title, contentServiceId, thumbnailUrl);
        newShortcut.id = shortcut.id;
        db.shortcutDao().updateShortcuts(newShortcut);

        return true;
    }

    /**
     * Walks the apps membership rows and deletes a Shortcut row only when its type is web
     * application. Other entries in apps are left alone, and this loop never deletes Section rows.
     */
    public static void deleteAllWebApps(AppDatabase db) {
        if (DatabaseInitializer.APPS_SECTION_ID <= 0) {
            Log.e(TAG, "Apps section does not exists in DB!");
            return;
        }

        List<Section> items = db.sectionDao().getAllItemsWithSectionNoOrder(DatabaseInitializer.APPS_SECTION_ID);
        if (items == null) {
            Log.e(TAG, "Null list when getting all items from apps.");
            return;
        }

        for (Section item: items) {
            db.shortcutDao().deleteByIdAndType(item.srefid, HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue());
        }
    }

    /**
     * Raw query over Shortcut alone. The selection and sort order are inserted verbatim, and
     * selectionArgs are passed through unchanged.
     */
    public static Cursor queryShortcut(AppDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sqlQuery = "SELECT " + ((projection != null && projection.length > 0) ? TextUtils.join(",", projection) : "*")
                + " FROM Shortcut";

        if (selection != null) {
            sqlQuery += " WHERE ";
            sqlQuery += selection;
        }
        if (sortOrder != null) {
            sqlQuery += " ORDER BY " + sortOrder;
        }

        return db.query(sqlQuery, selectionArgs);

    }

    /**
     * Non-positive ids are ignored. The bitmap is handed to the preview manager, which stores it
     * for the shortcut.
     */
    public static void savePreview(final AppDatabase db, final long id, Bitmap bitmap) {
        if (id <= 0) {
            return;
        }

        PreviewManager previewManager = PreviewManager.getPreviewFileManager(null);
        if (previewManager == null) {
            Log.e(TAG, "Preview file manager is null.");
            return;
        }

        previewManager.writeImageBytesForShortcut(db, id, bitmap);
    }

    /**
     * The title is applied only when it is non-null and the user has not renamed the shortcut, and
     * that also refreshes the timestamp. The preview is written even when the title is skipped.
     */
    public static void updatePreviewAndTitle(final AppDatabase db, final long id, final Bitmap bitmap, final String title) {
        if (id <= 0) {
            return;
        }

        Shortcut shortcut = db.shortcutDao().getWithId(id);
        if (shortcut == null) {
            Log.e(TAG, "Update preview and title with a null shortcut.");
            return;
        }

        if (title != null) {
            if (!shortcut.nameEditedByUser) {
                db.shortcutDao().updateName(id, title, System.currentTimeMillis());
            }
        }

        PreviewManager previewManager = PreviewManager.getPreviewFileManager(null);
        if (previewManager == null) {
            Log.e(TAG, "Preview file manager is null.");
            return;
        }

        previewManager.writeImageBytesForShortcut(db, id, bitmap);
    }

    /**
     * Updates the favicon if a preview row exists and inserts one otherwise. For example, a
     * shortcut with no preview row gets 0 from the update and then a new row with srefid set to
     * id. Returns false only for a non-positive id or a failed insert.
     */
    public static boolean updateFavicon(final AppDatabase db, final long id, final String faviconUri) {
        if (id <= 0) {
            return false;
        }

        int updatedRows = db.previewDao().updateFaviconPath(id, faviconUri);
        if (updatedRows <= 0) {
            // no preview row yet, insert a new one
            Preview row = new Preview();
            row.srefid = id;
            row.faviconPath = faviconUri;

            long ret = db.previewDao().insert(row);
            if (ret <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * For each notebook shortcut that already has a path, the path is rebuilt by removing the
     * fixed content URI prefix from the uri and trimming the rest. Every shortcut that is not
     * skipped is written back, even when its path is unchanged.
     */
    public static void regenerateShortcutPaths(final AppDatabase db) {
        List<Shortcut> notebookShortcuts = db.shortcutDao().getAllNotebookShortcuts();
        if (notebookShortcuts == null) {
            return;
        }

        for(Shortcut shortcut : notebookShortcuts) {
            if(shortcut.path == null) {
                continue;
            }

            if(shortcut.uri.contains("content://vnd.smart.notebookplayer.local")) {
                shortcut.path = shortcut.uri.replace("content://vnd.smart.notebookplayer.local", "");
                shortcut.path = shortcut.path.trim();
            }

            db.shortcutDao().updateShortcuts(shortcut);
        }
    }

    /**
     * Uses the same keyUri-over-uri rule as contentValuesToShortcut to find the shortcut by exact
     * uri. It returns false when there is no uri, no such shortcut, or no row in the given
     * section.
     */
    public static boolean isItemAlreadyAddedInSection(AppDatabase db, long section, ContentValues cv) {
        Shortcut compareShortcut = DbOperations.contentValuesToShortcut(cv);

        if (compareShortcut.uri == null || compareShortcut.uri.length() == 0) {
            return false;
        }

        Shortcut oldShortcut = db.shortcutDao().getWithUri(compareShortcut.uri);
        if (oldShortcut == null) {
            return false;
        }

        Section sectionItem = db.sectionDao().getItemWithSectionAndShortcutId(section, oldShortcut.id);
        if (sectionItem == null) {
            return false;
        }

        // counts as already added only if the name is the same too
        return Objects.equals((String)cv.get("name"), oldShortcut.name);
    }

    /**
     * Any exception from the DAO is logged and swallowed, so the caller gets no failure signal.
     */
    public static void updateFileDbRecord(final AppDatabase db, final String oldPath, final String newPath) {
        try {
            db.shortcutDao().updateShortcut(oldPath, newPath);
        } catch (Exception ex) {
            Log.e(TAG, "Error while updating path/uri for " + oldPath, ex);
        }
    }

    /**
     * Same error handling as updateFileDbRecord, but through the DAO's separate kapp update query.
     */
    public static void updateKappFileDbRecord(final AppDatabase db, final String oldPath, final String newPath) {
        try {
            db.shortcutDao().updateKappShortcut(oldPath, newPath);
        } catch (Exception ex) {
            Log.e(TAG, "Error while updating path/uri for " + oldPath, ex);
        }
    }
}
