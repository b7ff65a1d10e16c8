/*
 * Base event holding the absolute path of a local file, as given to the constructor.
 */
package com.norletor.homescreen.services.internal.events;

public class LocalFileEvent {
    private final String mAbsolutePath;

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public LocalFileEvent(String absolutePath) {
        mAbsolutePath = absolutePath;
    }
}
