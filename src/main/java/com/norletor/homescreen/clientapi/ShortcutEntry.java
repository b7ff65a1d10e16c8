/*
 * Plain holder for one shortcut. ClientAPI copies its public fields into provider columns and uses
 * its non-null fields as delete filters.
 */
package com.norletor.homescreen.clientapi;

import android.graphics.Bitmap;

// Class used to create shortcut entries
public class ShortcutEntry {
    public HomeScreenContract.ShortcutType shortcutType;
    public String mimeType;
    public String previewUri;
    public Bitmap previewBitmap;
    public String name;
    public String appPackage;
    public String uri;
    public String keyUri;
    public long dateModified;
}
