/*
 * Event carrying the absolute path of a deleted local Slso file.
 */
package com.norletor.homescreen.services.internal.events;

public class LocalSlsoFileDeletedEvent extends LocalFileEvent{
    public LocalSlsoFileDeletedEvent(String absolutePath) {
        super(absolutePath);
    }


}
