package com.norletor.homescreen.clientapi;

import android.content.ContentValues;
import android.net.Uri;

// Interface that defines the add, remove and query functions used to manipulate the home screen shortcuts.
public interface IHomeScreenAPI {
    /** Insert a shortcut into the provided HomeScreen tab.
     *
     * @param entry entry to be inserted
     * @param where One of the places in the Home Screen Shortcut Manager RECENT, FAVOURITES, FILES
     * @return On success contains the Uri of the newly added entry
     */
    Uri insert(ShortcutEntry entry, Where where);

    /** Remove a shortcut from the provided HomeScreen tab
     *
     * @param uri entry identified by Uri to be removed
     * @param where One of the places in the Home Screen Shortcut Manager (RECENT, FAVOURITES, FILES)
     * @return number of entries removed
     */
    int remove(Uri uri, Where where);

    /** Update an existing shortcut for every table where it exists.
     *
     * @param entry shortcut entry, which is used as a key
     * @return number of entries updated
     */
    int update(ShortcutEntry entry);

    /** Update an existing shortcut for every table where it exists.
     *
     * @param oldUri old Uri of the shortcut that needs to be updated. The Uri of the updated values should be in the values data.
     * @param values ContentValues containing the new values (including the new Uri) to apply to the shortcut
     */
    int update(String oldUri, ContentValues values);

    /** Check for the existence of an entry in the database
     *
     * @param uriToSearch Uri of the entry to search for
     * @param where One of the places in the Home Screen Shortcut Manager (RECENT, FAVOURITES, FILES)
     * @return true if the entry exists, false otherwise
     */
    boolean entryExists(Uri uriToSearch, Where where);

    /** Remove an entry from the database.
     *
     * @param entry the shortcut entry that needs to be removed
     * @param where One of the places in the Home Screen Shortcut Manager (RECENT, FAVOURITES, FILES)
     * @return number of entries removed
     */
    int remove(ShortcutEntry entry, Where where);
}
