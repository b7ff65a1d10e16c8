package com.norletor.homescreen.files.export;

/**
 * The export conflict situations possible.
 */
public enum ExportConflict {
    NONE,
    /**
     * The target file already exists; REPLACE or KEEP_BOTH is then chosen through setConflict.
     */
    CONFLICTED,
    REPLACE,
    KEEP_BOTH
}
