/*
 * Holds one home-screen shortcut row as a mutable record whose public fields are read and
 * rewritten in place by the `ShortcutDao` helpers. Equality, hashing and the string form all cover
 * every field, so two instances loaded separately count as equal only when every column matches.
 */
package com.norletor.homescreen.provider.database;

import java.util.Objects;

public class Shortcut {
    public long id;
    public String name;
    public String uri;
    public String previewUri;
    public String mimeType;
    public long dateModified;
    /**
     * `userRef` is a boxed `Integer` and so can be null. It is compared with `Objects.equals`
     * rather than `==`.
     */
    public Integer userRef;
    public int shortcutType;
    public String appPackage;
    public String viewActionUri;
    public String remoteResourceId;
    public boolean disabledBySetting;
    public String contentServiceId;
    public boolean nameEditedByUser;

    public String path;

    /**
     * `contentServiceId` starts as an empty string rather than null, so a fresh shortcut and one
     * explicitly holding null are not equal.
     */
    public Shortcut() {
        disabledBySetting = false;
        contentServiceId = "";
        nameEditedByUser = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with `getClass` instead of `instanceof` means an instance of a subclass never
        // equals a plain `Shortcut`.
        if (o == null || getClass() != o.getClass()) return false;
        Shortcut shortcut = (Shortcut) o;
        return id == shortcut.id &&
                dateModified == shortcut.dateModified &&
                shortcutType == shortcut.shortcutType &&
                disabledBySetting == shortcut.disabledBySetting &&
                nameEditedByUser == shortcut.nameEditedByUser &&
                Objects.equals(name, shortcut.name) &&
                Objects.equals(uri, shortcut.uri) &&
                Objects.equals(previewUri, shortcut.previewUri) &&
                Objects.equals(mimeType, shortcut.mimeType) &&
                Objects.equals(userRef, shortcut.userRef) &&
                Objects.equals(appPackage, shortcut.appPackage) &&
                Objects.equals(viewActionUri, shortcut.viewActionUri) &&
                Objects.equals(remoteResourceId, shortcut.remoteResourceId) &&
                Objects.equals(contentServiceId, shortcut.contentServiceId) &&
                Objects.equals(path, shortcut.path);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as `equals`, so equal objects hash alike. Changing any field while
        // the object is held in a hash-based collection changes its hash.
        return Objects.hash(id, name, uri, previewUri, mimeType, dateModified, userRef, shortcutType, appPackage, viewActionUri, remoteResourceId, disabledBySetting, contentServiceId, nameEditedByUser, path);
    }

    @Override
    public String toString() {
        // Null string fields print as `'null'` inside the quotes.
        return "Shortcut{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", uri='" + uri + '\'' +
                ", previewUri='" + previewUri + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", userRef=" + userRef +
                ", shortcutType=" + shortcutType +
                ", appPackage='" + appPackage + '\'' +
                ", viewActionUri='" + viewActionUri + '\'' +
                ", remoteResourceId='" + remoteResourceId + '\'' +
                ", disabledBySetting=" + disabledBySetting +
                ", contentServiceId='" + contentServiceId + '\'' +
                ", nameEditedByUser=" + nameEditedByUser +
                ", path='" + path + '\'' +
                '}';
    }
}
