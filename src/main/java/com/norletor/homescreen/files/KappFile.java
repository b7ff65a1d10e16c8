/*
 * Immutable whiteboard entry holding an id and title, whose content URI is the fixed entries URI
 * with the id appended.
 */
package com.norletor.homescreen.files;

public final class KappFile {
    //  properties
    public final long id;
    public final String title;
    public final String contentUri;

    //  constructors
    public KappFile(long id, String title) {
        this.id = id;
        this.title = title;
        contentUri = "content://com.norletor.enw.kapp.whiteboard/entries/" + id;
    }
}
