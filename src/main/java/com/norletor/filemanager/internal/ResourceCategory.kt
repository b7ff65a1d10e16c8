/*
 * Internal enum with three constants and no other members.
 */
package com.norletor.filemanager.internal

internal enum class ResourceCategory {
    FOLDER_ONLY,
    CONTENT_WITHOUT_FOLDER,
    CONTENT_WITH_FOLDER;

}
