/*
 * Stages of an app's install life, from not installed through download and install to deletion.
 */
package com.norletor.commonframework.app;

/**
 * An app's install state as the apps manager reports it. ERROR carries the installer's error
 * code of the last failure in errorCode.
 */
public enum State {
    UNDEF,
    NOT_INSTALLED,
    PENDING_DOWNLOAD,
    DOWNLOADING,
    DOWNLOADED,
    PENDING_INSTALL,
    INSTALLING,
    INSTALLED,
    DELETING,
    DELETED,
    ERROR;

    /**
     * This field is mutable and exists once per constant, so setting it changes that constant for
     * every holder in the process.
     */
    public int errorCode;
}
