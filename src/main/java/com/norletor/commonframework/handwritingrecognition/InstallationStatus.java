package com.norletor.commonframework.handwritingrecognition;

/**
 * Enumeration of the possible installation status values
 */
public enum InstallationStatus {
    /**
     * LocaleStatus parcels this enum by ordinal, so reordering or inserting constants changes how
     * parcels are decoded.
     */
    UNINSTALLED,
    INSTALLED,
    INSTALLING,
    QUEUED
}
