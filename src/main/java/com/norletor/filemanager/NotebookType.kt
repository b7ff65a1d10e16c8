/*
 * Lists the four notebook kinds accepted by IFileManager's createLocalFile and createRemoteFile.
 */
package com.norletor.filemanager

enum class NotebookType {
    WHITEBOARD, READY_MADE_ACTIVITIES, SIO, SHARED_WHITEBOARD
}
