package com.norletor.homescreen.files.export;

import com.norletor.homescreen.files.KappFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Describes how a single source is exported to a destination directory.
 *
 * The title is kept without extension at all times.
 */
public class ExportDescription {
    private String mTitle;
    private String mSourcePath;
    private File mDestinationDirectory;
    private ExportConflict mConflict;

    // Temporary files handed out in the destination directory.
    private ArrayList<File> mTemporaryFiles;

    // Extension appended to the exported files.
    private String mExportExtension;

    // Suffix appended to the title of a copy; its " (%1$d)" marker is
    // replaced by the copy number.
    private String mCopySuffix;

    // Cached final file of a single file export.
    private File mFinalExportFile;

    /**
     * Describes the export of a file; the title is the file name without extension.
     *
     * The destination directory is used to determine the conflict status.
     */
    ExportDescription(File sourceFile, File destinationDirectory, String exportExtension, String copySuffix) {
        ExplodedFileName efn = new ExplodedFileName(sourceFile);
        mTitle = efn.name;

        mTitle = sanitizeTitle(mTitle);
        initialize(sourceFile.getAbsolutePath(), destinationDirectory, exportExtension, copySuffix);
    }

    // Describes the export of a KappFile under the given title.
    ExportDescription(KappFile kappFile, String mutatedTitle, File destinationDirectory, String exportExtension, String copySuffix) {
        mTitle = mutatedTitle;

        mTitle = sanitizeTitle(mTitle);
        // A KappFile is identified by its content URI rather than a file path.
        initialize(kappFile.contentUri, destinationDirectory, exportExtension, copySuffix);
    }

    /**
     * "a/b:c" becomes "a_b_c".
     */
    private String sanitizeTitle(String title) {
        // Slashes and colons are replaced so that the title can be used as a file name.
        String sanitizedTitle = title.replace("/", "_");
        sanitizedTitle = sanitizedTitle.replace(":", "_");
        return sanitizedTitle;
    }

    private void initialize(String sourcePath, File destinationDirectory, String exportExtension, String copySuffix) {

        // The copy suffix is not checked here; it is only used when a KEEP_BOTH copy name is
        // generated.
        Objects.requireNonNull(destinationDirectory);
        Objects.requireNonNull(exportExtension);

        mSourcePath = sourcePath;
        mTemporaryFiles = new ArrayList<>();

        mDestinationDirectory = destinationDirectory;
        mExportExtension = exportExtension;
        mCopySuffix = copySuffix;

        // Conflict checks.
        File potential = generateUnconflictedFile();
        mConflict = potential.exists() ? ExportConflict.CONFLICTED : ExportConflict.NONE;
        // The final file is cached on first use, so setConflict must be called before
        // getFinalExportFiles to take effect.
        mFinalExportFile = null;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    /**
     * The file is not created; its name is only reserved in this description.
     */
    public File getNextTemporaryFile() {
        boolean unique = false;
        File tempFile = null;

        // Retry until the name is neither on disk nor already handed out.
        while (! unique) {
            UUID uuid = UUID.randomUUID();
            tempFile = new File(mDestinationDirectory, uuid.toString());
            unique = (! tempFile.exists() && ! mTemporaryFiles.contains(tempFile));
        }

        mTemporaryFiles.add(tempFile);
        return tempFile;
    }

    /**
     * Handed-out names whose files were never written or were removed are left out.
     */
    public List<File> getExistingTemporaryFiles() {
        ArrayList<File> tempFiles = new ArrayList<>();
        for (File tempFile : mTemporaryFiles) {
            if (tempFile.exists()) {
                tempFiles.add(tempFile);
            }
        }

        return tempFiles;
    }

    public File getExistingPriorFileToReplace() {
        File priorFile = generateUnconflictedFile();
        // Returns null unless REPLACE was chosen and the target is still on disk.
        if (mConflict != ExportConflict.REPLACE || ! priorFile.exists()) {
            return null;
        }

        return priorFile;
    }

    /**
     * Returns no file when no temporary file exists, a single final file when one exists,
     * and otherwise one numbered final file per temporary file.
     */
    public List<File> getFinalExportFiles() {
        List<File> tempFiles = getExistingTemporaryFiles();
        if (tempFiles.size() == 0) {
            return Collections.emptyList();
        }

        if (tempFiles.size() == 1) {
            return Collections.singletonList(generateSingleFinalFile());
        }

        return generateMultiFinalFile();
    }

    // Several exported files represent a single title; they are numbered.
    private List<File> generateMultiFinalFile() {
        File potential = generateSingleFinalFile();
        ArrayList<File> uniques = new ArrayList<>();

        // The names are of form <name>_<round><n>[.<extension>] with n counting from 1.
        // If any name of a round already exists, the next round is tried.
        int copyIndex = -1;
        do {
            copyIndex++;

            // One name is made per handed-out temporary file.
            for (int i = 0; i < mTemporaryFiles.size(); ++i) {
                // With an extension it is stripped from the single name, so "Report.pdf" becomes
                // "Report" before numbering.
                String name = (mExportExtension == null || mExportExtension.isEmpty()) ? potential.getName() : new ExplodedFileName(potential).name;

                String copyFileName = mDestinationDirectory.getAbsolutePath() + "/" +
                        name +
                        "_" + Integer.toString(copyIndex) + Integer.toString(i + 1) +
                        (mExportExtension == null || mExportExtension.isEmpty() ? "" : "." + mExportExtension);
                File copyFile = new File(copyFileName);
                if (copyFile.exists()) {
                    // Discard the names of this round and try the next one.
                    uniques.clear();
                    break;
                } else {
                    uniques.add(copyFile);
                }
            }
        } while (uniques.size() < mTemporaryFiles.size());

        return uniques;
    }

    public String getCandidateFileName() {
        return mTitle + "." + mExportExtension;
    }

    public ExportConflict getConflict() {
        return mConflict;
    }

    public void setConflict(ExportConflict value) {
        mConflict = value;
    }

    private File generateSingleFinalFile() {
        if (mFinalExportFile == null) {
            switch (mConflict) {
                case NONE:
                    mFinalExportFile = generateUnconflictedFile();
                    break;
                // REPLACE writes to the same path as NONE; the old file is found through
                // getExistingPriorFileToReplace.
                case REPLACE:
                    mFinalExportFile = generateUnconflictedFile();
                    break;
                case KEEP_BOTH:
                    mFinalExportFile = generateCopyFile();
                    break;

                // While still CONFLICTED no final file is chosen and null is returned.
                default:
                    break;
            }
        }

        return mFinalExportFile;
    }

    /**
     * For title "Report" and extension "pdf" this gives "<destination>/Report.pdf"; an empty
     * extension adds no dot.
     */
    private File generateUnconflictedFile() {
        StringBuilder fileName = new StringBuilder();
        fileName.append(mDestinationDirectory.getAbsolutePath())
                .append("/")
                .append(mTitle);

        if (mExportExtension != null && ! mExportExtension.isEmpty()) {
            fileName.append(".").append(mExportExtension);
        }

        return new File(fileName.toString());
    }

    /**
     * A suffix such as " copy (%1$d)" gives "Report copy.pdf" first, then "Report copy (1).pdf",
     * "Report copy (2).pdf". The suffix must be non-null and hold " (%1$d)" with its leading
     * space, or every attempt yields the same name.
     */
    private File generateCopyFile() {
        int copyIndex = -1;
        File copyFile;

        do {
            copyIndex++;
            String leader = "";

            if (copyIndex > 0) {
                // After the first attempt, number the copy.
                leader = " (" + Integer.toString(copyIndex) + ")";
            }

            String copyText = mCopySuffix.replace(" (%1$d)", leader);

            StringBuilder copyFileName = new StringBuilder();
            copyFileName.append(mDestinationDirectory.getAbsolutePath())
                    .append("/")
                    .append(mTitle)
                    .append(copyText);

            if (mExportExtension != null && ! mExportExtension.isEmpty()) {
                copyFileName.append(".").append(mExportExtension);
            }

            copyFile = new File(copyFileName.toString());
        } while (copyFile.exists());

        return copyFile;
    }
}
