package com.norletor.commonframework;

import android.os.Environment;

import java.io.File;

public final class SMARTDirs {

	private SMARTDirs() {}
	
	/**
	 * Each path starts and ends with a slash, so it can be appended straight to a base directory.
	 */
	public static final String SMART_SHARED_FILES_DIR = "/SMART/shared/files/";
	public static final String SMART_FILES_DIR = "/SMART/board/files/";
	public static final String SMART_TEMP_DIR = "/SMART/tmp/";
	
	/**
	 * Gets directory that can be used for sharing files between SMART apps.<br>
	 * e.g. "/storage/emulated/0/Android/obb/SMART/shared/files/".<br>
	 * @return Path of the shared files dir for the current user.
	 */
	public static String getSMARTSharedFilesDir() {
		// Built from the user handle rather than Environment, unlike the other two directories.
		return "/storage/emulated/" + SMARTUserHandle.getUserHandle() + "/Android/obb" + SMART_SHARED_FILES_DIR;
	}
	
    public static String getSMARTBoardFilesDir() {
    	// For example, a base of /storage/emulated/0 gives /storage/emulated/0/SMART/board/files/.
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + SMART_FILES_DIR;
    }
    
    public static String getSMARTBoardTempDir() {
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + SMART_TEMP_DIR;
    }
    
    public static boolean createLinkForSharedStorage() {
    	File sharedFilesDir = new File(SMARTDirs.getSMARTSharedFilesDir());
        // Returns true for any existing path, even a plain file. Otherwise it returns the mkdirs
        // result, which is false if creation fails. Only a directory is created.
        if (!sharedFilesDir.exists()) {
        	return sharedFilesDir.mkdirs();
        }
        return true;
    }
}
