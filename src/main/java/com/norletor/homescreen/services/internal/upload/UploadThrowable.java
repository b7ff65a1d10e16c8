/*
 * Throwable that carries the local file whose upload failed, for failure counting.
 */
package com.norletor.homescreen.services.internal.upload;

import java.io.File;

public class UploadThrowable extends Throwable {
    public File file;

    public UploadThrowable(File file, Throwable throwable) {
        super(throwable);
        this.file = file;
    }
}
