/*
 * Event carrying the absolute path of a local file whose upload started.
 */
package com.norletor.homescreen.services.internal.events;

public class LocalUserFileUploadStartedEvent extends LocalFileEvent{
    public LocalUserFileUploadStartedEvent(String absolutePath) {
        super(absolutePath);
    }
}
