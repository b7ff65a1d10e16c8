/*
 * Event carrying the absolute path of a local file whose upload failed.
 */
package com.norletor.homescreen.services.internal.events;

public class LocalUserFileUploadFailedEvent extends LocalFileEvent{
    public LocalUserFileUploadFailedEvent(String absolutePath) {
        super(absolutePath);
    }
}
