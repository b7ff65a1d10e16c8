package com.norletor.shareusagedata;

public final class R {
    /**
     * No instances needed since this only holds constants
     */
    private R() {
    }
}
