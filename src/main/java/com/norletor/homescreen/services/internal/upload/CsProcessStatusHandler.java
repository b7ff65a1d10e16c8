package com.norletor.homescreen.services.internal.upload;

import java.io.File;

/**
 * Callbacks from CsProcessStatusTracker when a tracked file reaches a final ready or failed
 * status.
 */
public interface CsProcessStatusHandler {
    /**
     * The file is ready in CS.
     *
     * @param file The local file that triggered uploading to CS.
     * @param csId The CS id of the file.
     */
    void fileInCsIsReady(File file, String csId);

    /**
     * The file process has failed.
     *
     * @param file The local file that triggered uploading to CS.
     * @param csId The CS id of the file.
     */
    void fileInCsFailed(File file, String csId);
}
