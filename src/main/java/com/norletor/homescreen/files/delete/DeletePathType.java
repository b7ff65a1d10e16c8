/*
 * Chooses DeleteTileModels by location or type: all, local files only, non-folders, or folders.
 */
package com.norletor.homescreen.files.delete;

public enum DeletePathType {
    ALL,
    ALL_LOCAL,
    FILES,
    FOLDERS
}
