/*
 * Event for a finished local file upload, carrying the file's absolute path and the content
 * service id passed to the constructor.
 */
package com.norletor.homescreen.services.internal.events;

public class LocalUserFileUploadFinishedEvent extends LocalFileEvent{
    private final String mContentServiceId;

    public String getContentServicesId() {
        return mContentServiceId;
    }


    public LocalUserFileUploadFinishedEvent(String absolutePath, String contentServiceId) {
        super(absolutePath);
        mContentServiceId = contentServiceId;
    }
}
