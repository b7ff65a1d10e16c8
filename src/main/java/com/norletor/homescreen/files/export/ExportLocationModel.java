/*
 * Checks an export destination folder and turns a list of source paths into export descriptions,
 * also collecting those whose target file already exists. The constructor checks the folder, then
 * walks the sources in order, resolving KappFile URIs through KappFilesHelper and treating other
 * paths as local files. Sets of titles and candidate names let later duplicates be renamed or
 * marked to keep both. Both lists are filled only during construction.
 */
package com.norletor.homescreen.files.export;

import com.norletor.homescreen.files.KappFile;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ExportLocationModel {
    private List<ExportDescription> mConflicted;
    private List<ExportDescription> mDescriptions;
    private Set<String> mKappFileTitles;

    ExportLocationModel(
            File folder,
            List<String> sourcePaths,
            String compressionMode,
            String copySuffix) {
        mConflicted = new ArrayList<>();
        mDescriptions = new ArrayList<>();
        mKappFileTitles = new HashSet<>();

        // Each failed check throws IllegalArgumentException before any description is built.
        if (! folder.exists()) {
            throw new IllegalArgumentException("destination does not exist.");
        }

        if (! folder.isDirectory()) {
            throw new IllegalArgumentException("destination must point to a directory.");
        }

        if (! folder.canWrite()) {
            throw new IllegalArgumentException("destination is not writable.");
        }

        generateExportDescriptions(folder, sourcePaths, compressionMode, copySuffix);
    }

    /**
     * Returns the model's own list, not a copy, so a caller's changes reach the model.
     */
    public List<ExportDescription> getConflictedDescriptions() {
        return mConflicted;
    }
    public List<ExportDescription> getDescriptions() {
        return mDescriptions;
    }

    private void generateExportDescriptions(
            File folder,
            List<String> sourcePaths,
            String compressionMode,
            String copySuffix) {
        // Accumulate the list of ExportDescription records.
        // Duplicate KappFile titles are made unique by appending the id of the KappFile.
        // A file whose export name an earlier file already takes is kept as a copy.
        Set<String> fileNames = new HashSet<>();
        for (String sourcePath : sourcePaths) {

            if (KappFilesHelper.isKappFile(sourcePath)) {
                KappFile kappFile = KappFilesHelper.getKappFileByUri(sourcePath);
                // A URI that resolves to no KappFile is skipped silently.
                if (kappFile == null) {
                    continue;
                }

                String title = sanitizeTitle(kappFile.title);

                // Make the title unique.
                if (mKappFileTitles.contains(title)) {
                    title = title + "_" + Long.toString(kappFile.id);
                }
                mKappFileTitles.add(title);
                addExportDescription(
                        new ExportDescription(kappFile,
                                title,
                                folder,
                                compressionMode,
                                copySuffix));
            }
            else {
                File file = new File(sourcePath);

                // Missing, unreadable or non-regular paths are skipped without error.
                if (file.exists() && file.isFile() && file.canRead()) {
                    ExportDescription description = new ExportDescription(file,
                                    folder,
                                    compressionMode,
                                    copySuffix);
                    // Set.add returns false when an earlier file took the same name, e.g. a second
                    // "report.pdf". Setting KEEP_BOTH before adding keeps that copy out of the
                    // conflicted list.
                    if (!fileNames.add(description.getCandidateFileName())) {
                        description.setConflict(ExportConflict.KEEP_BOTH);
                    }
                    addExportDescription(description);
                }
            }
        }
    }

    private void addExportDescription(ExportDescription des) {
        mDescriptions.add(des);
        // NONE and KEEP_BOTH descriptions go only into the full list.
        if (des.getConflict() == ExportConflict.CONFLICTED) {
            mConflicted.add(des);
        }
    }

    /**
     * For example, "a/b:c" becomes "a_b_c".
     */
    private String sanitizeTitle(String title) {
        // Slashes and colons are replaced so that the title can be used as a file name.
        String sanitizedTitle = title.replace("/", "_");
        sanitizedTitle = sanitizedTitle.replace(":", "_");
        return sanitizedTitle;
    }
}
