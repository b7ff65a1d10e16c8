/*
 * File operations for moving content. A same-name check in a folder and a move, copy and replace
 * each return an operation result. Delete reports a Boolean; replace returns the Copy result type.
 */
package com.norletor.filemanager.internal

import com.norletor.filemanager.FileOperation
import java.io.File

internal interface IFileMoveProvider {
    fun doesFolderContainSameFile(srcName: String, folder: File): Boolean

    fun moveFile(srcPath: String, destPath: String): FileOperation.Supported.Move

    fun copyFile(srcPath: String, destPath: String): FileOperation.Supported.Copy

    fun replaceFile(srcPath: String, destPath: String): FileOperation.Supported.Copy

    fun deleteFile(srcFile: File): Boolean
}
