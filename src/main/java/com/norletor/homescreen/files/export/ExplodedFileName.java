package com.norletor.homescreen.files.export;

import java.io.File;
import java.util.Objects;

public class ExplodedFileName {
    public String name = "";
    public String extension = "";

    /**
     * Splits a file name into two parts: name and extension.
     */
    ExplodedFileName(File file) {
        Objects.requireNonNull(file);

        explode(file);
    }

    private void explode(File file) {
        String fileName = file.getName();

        // An empty file name leaves both parts empty.
        if (fileName.isEmpty()) {
            return;
        }

        // Only the last dot splits: "a.tar.gz" gives name "a.tar" and extension "gz", and
        // ".profile" gives an empty name.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex == -1) {
            // There is no dot in the file name.
            this.name = fileName;
        }
        else {
            // There is a dot in the file name.
            this.name = fileName.substring(0, dotIndex);
            this.extension = fileName.substring(dotIndex + 1, fileName.length());
        }
    }
}
