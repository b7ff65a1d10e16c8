/*
 * A quota snapshot that stores the number of server (sls) files and the number of temp-folder
 * files. The feature flags are derived by comparing their sum with FreemiumHelper.STORAGE_LIMIT.
 * The factory fills every field, while a default-constructed instance leaves all flags false.
 */
package com.norletor.homescreen.personalization;

public class FreemiumConfig {

    private int countOfSlsFiles;
    private int countOfFilesInTempFolder;
    public boolean isFreemiumOrExpired;
    public boolean enableSlsFolder;
    public boolean enableDragAndDrop;
    public boolean enableFileCreation;

    public static FreemiumConfig buildFreemiumConfig(int countOfSlsFiles, int countOfFilesInTempFolder) {
        final FreemiumConfig freemiumConfig = new FreemiumConfig();
        freemiumConfig.countOfSlsFiles = countOfSlsFiles;
        freemiumConfig.countOfFilesInTempFolder = countOfFilesInTempFolder;
        // The factory sets this to true unconditionally; only the three limit flags depend on the
        // counts.
        freemiumConfig.isFreemiumOrExpired = true;
        // With a limit of 20, a total of 19 enables all three flags. A total of 20 turns off
        // drag-and-drop and file creation but keeps the sls folder on because that test uses <=. A
        // total of 21 turns all three off.
        freemiumConfig.enableDragAndDrop = freemiumConfig.getTotalFiles() < FreemiumHelper.STORAGE_LIMIT;
        freemiumConfig.enableFileCreation = freemiumConfig.getTotalFiles() < FreemiumHelper.STORAGE_LIMIT;
        freemiumConfig.enableSlsFolder = freemiumConfig.getTotalFiles() <= FreemiumHelper.STORAGE_LIMIT;

        return freemiumConfig;
    }

    public int getTotalFiles() {
        return countOfSlsFiles + countOfFilesInTempFolder;
    }

    public int getCountOfSlsFiles() {
        return countOfSlsFiles;
    }

    @Override
    public String toString() {
        return  "Count of sls files: "+ countOfSlsFiles +
                "count of local files: " + countOfFilesInTempFolder +
                " totalfiles count: " + getTotalFiles() +
                " enable sls folder: " + enableSlsFolder +
                " is freemium: " + isFreemiumOrExpired +
                " enableDragAndDrop: " + enableDragAndDrop +
                " Enable file creation: " + enableFileCreation;
    }


}
