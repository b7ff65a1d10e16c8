/*
 * Copies or moves local files into a destination folder, honouring a file-type filter and
 * collecting the outcomes in one FilesMoveResult.Success. Both public entry points first sort the
 * event's files into clean files and conflicts, where a conflict means the provider reports a
 * same-named file already in the destination. If any conflict is found, they return a Conflict
 * result holding the changed event, so the caller can fill its keep-both and replace lists and
 * call again. Otherwise the event's files, filesKeepBoth and filesToReplace lists are processed in
 * that order. Directories are walked recursively, and items whose type is outside the filter are
 * recorded as Unsupported.
 */
package com.norletor.filemanager.internal.filemoving

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileOperation
import com.norletor.filemanager.FileType
import com.norletor.filemanager.FilesEvent
import com.norletor.filemanager.FilesMoveResult
import com.norletor.filemanager.resolveKappFileName
import com.norletor.filemanager.toStatus
import com.norletor.filemanager.internal.IFileMoveProvider
import com.norletor.filemanager.internal.toFileType
import java.io.File
import java.util.EnumSet

/**
 * Keeps no state of its own; copying, moving, replacing and deleting go through fileMoveProvider,
 * while existence checks, listing and mkdir use java.io.File directly.
 */
internal class MoveFilesManager(private val fileMoveProvider: IFileMoveProvider) {

    /**
     * The conflict check changes event in place, so the Conflict result carries the same event
     * object, with the clashing descriptors moved from files to conflicts.
     */
    fun copyFile(event: FilesEvent.Copy, destPath: String, filter: EnumSet<FileType>): FilesMoveResult = event
        .checkDstFolderFileConflicts(destPath)
        .let {
            if (it.hasConflicts()) {
                FilesMoveResult.Conflict(
                    event = it,// Pass the event with conflicts
                    dstPath = destPath,
                    filter = filter
                )
            } else {
                // Copied files that had no clash still go through keepBothFiles, which keeps the
                // plain name whenever that name is free.
                copyFiles(it, destPath, filter)
            }
        }

    fun moveFile(event: FilesEvent.Move, destPath: String, filter: EnumSet<FileType>): FilesMoveResult = event
        .checkDstFolderFileConflicts(destPath)
        .let {
            if (it.hasConflicts()) {
                FilesMoveResult.Conflict(
                    event = it,
                    dstPath = destPath,
                    filter = filter
                )
            } else {
                // Files that passed the conflict check are moved with the same routine used for
                // files the caller chose to replace.
                moveFiles(it, destPath, filter)
            }
        }

    /**
     * Returns the receiver, not a copy. removeAll takes out every descriptor equal to any entry in
     * conflicts, including entries added by an earlier call.
     */
    private fun FilesEvent.checkDstFolderFileConflicts(destPath: String): FilesEvent {
        return File(destPath).let { dir ->
            files.filterTo(ArrayList()) { fd ->
                fileMoveProvider.doesFolderContainSameFile(fd.fullName, dir)
            }
        }.let { conflictFiles ->
            conflicts.addAll(conflictFiles)
            files.removeAll(conflicts)
            this
        }
    }

    private fun copyFiles(
        event: FilesEvent,
        destPath: String,
        filter: EnumSet<FileType>
    ): FilesMoveResult.Success {
        val results = FilesMoveResult.Success()

        // filterLocal drops descriptors whose identifier isn't Local without recording any result
        // for them.
        event.files.asSequence().filterLocal().forEachLocalFile { file ->
            keepBothFiles(file, destPath, filter, results)
        }
        event.filesKeepBoth.asSequence().filterLocal().forEachLocalFile { file ->
            keepBothFiles(file, destPath, filter, results)
        }
        event.filesToReplace.asSequence().filterLocal().forEachLocalFile { file ->
            replaceFiles(file, destPath, filter, results)
        }
        return results
    }

    private fun moveFiles(
        event: FilesEvent,
        destPath: String,
        filter: EnumSet<FileType>
    ): FilesMoveResult.Success {
        val results = FilesMoveResult.Success()
        event.files.asSequence().filterLocal().forEachLocalFile { file ->
            moveWithReplaceFiles(file, destPath, filter, results)
        }
        // A keep-both move is a copy to a free name followed by deleting the source.
        event.filesKeepBoth.asSequence().filterLocal().forEachLocalFile { file ->
            keepBothFiles(
                srcFile = file,
                destPath = destPath,
                filter = filter,
                moveResults = results,
                deleteSrc = true
            )
        }
        event.filesToReplace.asSequence().filterLocal().forEachLocalFile { file ->
            moveWithReplaceFiles(
                srcFile = file,
                destPath = destPath,
                filter = filter,
                result = results
            )
        }
        return results
    }

    /**
     * Picks the first free name in destPath. The counter is increased before each new candidate.
     * For example, if report.pdf is taken, report(1).pdf is tried next, then report(2).pdf;
     * archive.tar.gz becomes archive.tar(1).gz because the split is at the last dot. When the
     * taken candidate is a directory, a space is used instead, so photos becomes photos (1).
     */
    private fun keepBothFiles(
        srcFile: File,
        destPath: String,
        filter: EnumSet<FileType>,
        moveResults: FilesMoveResult.Success,
        deleteSrc: Boolean = false
    ) {
        if (srcFile.toFileType() in filter) {
            var newFile = File("$destPath/${srcFile.name}")
            var counter = 0
            while (newFile.exists()) {
                newFile = if (newFile.isDirectory) {
                    File("$destPath/${srcFile.name} (${++counter})")
                } else if (srcFile.name.contains('.')) {
                    File("$destPath/${srcFile.name.substringBeforeLast('.')}(${++counter}).${srcFile.name.substringAfterLast('.')}")
                } else {
                    File("$destPath/${srcFile.name}(${++counter})")
                }
            }
            if (srcFile.isDirectory) {
                this.recursiveFileOperation(
                    src = srcFile,
                    dst = newFile,
                    filter = filter,
                    deleteSrc = deleteSrc,
                    result = moveResults
                )
            } else {
                // The copy is given the full path of the free name found above.
                val operation = fileMoveProvider.copyFile(srcFile.absolutePath, newFile.absolutePath)

                // For a move, the copy's paths and status are relabelled as a Move. The source is
                // deleted only after a successful copy, and the result of that delete is not
                // recorded.
                if (deleteSrc) {
                    moveResults.add(FileOperation.Supported.Move(operation.oldPath, operation.newPath, operation.status))
                    if (operation.isSuccessful) {
                        fileMoveProvider.deleteFile(srcFile)
                    }
                } else {
                    moveResults.add(operation)
                }
            }
        } else {
            // Items outside the filter record Unsupported.Move or Unsupported.Copy, chosen by
            // deleteSrc.
            moveResults.add(toOperation(deleteSrc))
        }
    }

    private fun replaceFiles(
        srcFile: File,
        destPath: String,
        filter: EnumSet<FileType>,
        result: FilesMoveResult.Success
    ) {
        val targetPath = srcFile.absolutePath
        // destPath matches only when it equals the parent path plus a trailing slash. For example,
        // a/b/x.txt with destPath a/b/ records Copy(x, x, SUCCESS) without touching the file; a
        // destPath without the trailing slash doesn't match here.
        if (destPath == "${srcFile.parentFile.absolutePath}/") {
            result.add(FileOperation.Supported.Copy(targetPath, targetPath, FileOperation.Supported.Status.SUCCESS))
        } else if (srcFile.toFileType() in filter) {
            if (srcFile.isDirectory) {
                // deleteSrc keeps its default of false, so the directory's contents are copied
                // into destPath/name.
                recursiveFileOperation(
                    src = srcFile,
                    dst = File(destPath, srcFile.name),
                    filter = filter,
                    result = result
                )
            } else {
                // replaceFile receives the destination folder path, not a full file path.
                result.add(fileMoveProvider.replaceFile(targetPath, destPath))
            }
        } else {
            result.add(FileOperation.Unsupported.Move)
        }
    }

    private fun moveWithReplaceFiles(
        srcFile: File,
        destPath: String,
        filter: EnumSet<FileType>,
        result: FilesMoveResult.Success
    ) {
        val srcPath = srcFile.absolutePath
        // Uses the same trailing-slash comparison as replaceFiles; moving into the source's own
        // folder is recorded as a successful Move to the same path.
        if (destPath == "${srcFile.parentFile.absolutePath}/") {
            result.add(FileOperation.Supported.Move(srcPath, srcPath, FileOperation.Supported.Status.SUCCESS))
        } else {
            resolveKappFileName(srcFile, destPath)
            if (srcFile.toFileType() in filter) {
                if (srcFile.isDirectory) {
                    recursiveFileOperation(
                        src = srcFile,
                        dst = File(destPath, srcFile.name),
                        filter = filter,
                        deleteSrc = true,
                        result = result
                    )
                } else {
                    result.add(fileMoveProvider.moveFile(srcPath, destPath))
                }
            } else {
                result.add(FileOperation.Unsupported.Move)
            }
        }
    }

    /**
     * Walks src depth-first and adds one result per file it handles; for moves, it also adds a
     * result for each source directory it deletes.
     */
    private fun recursiveFileOperation(
        src: File,
        dst: File,
        filter: EnumSet<FileType>,
        deleteSrc: Boolean = false,
        result: FilesMoveResult.Success
    ) {
        // Report a storage failure when the destination directory can't be created
        if (src.isDirectory && !dst.exists() && !dst.mkdir()) {
            if (deleteSrc)
                result.add(FileOperation.Supported.Move(src.absolutePath, dst.absolutePath, FileOperation.Supported.Status.NO_STORAGE))
            else
                result.add(FileOperation.Supported.Copy(src.absolutePath, dst.absolutePath, FileOperation.Supported.Status.NO_STORAGE))
        }
        // An exception stops the rest of this directory's loop, but results already added are kept
        // and the empty-directory check below still runs.
        try {
            // File.list returns null when src isn't a directory or can't be read; in that case
            // nothing is processed.
            val files = src.list()
            files?.forEach { file ->
                val srcFile = File(src, file)
                if (srcFile.toFileType() in filter) {
                    val dstFile = File(dst, file)
                    if (srcFile.isDirectory) {
                        recursiveFileOperation(
                            src = srcFile,
                            dst = dstFile,
                            filter = filter,
                            deleteSrc = deleteSrc,
                            result = result
                        )
                    } else {
                        result.add(
                            if (deleteSrc) {
                                // A move passes the destination folder dst, while a copy passes
                                // the full child path dstFile.
                                fileMoveProvider.moveFile(srcFile.absolutePath, dst.absolutePath)
                            } else {
                                fileMoveProvider.copyFile(srcFile.absolutePath, dstFile.absolutePath)
                            }
                        )
                    }
                } else {
                    result.add(toOperation(deleteSrc))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The source directory is deleted only if it is empty after the walk, so a filtered-out or
        // unmoved child keeps it in place. The delete's outcome is converted with toStatus into a
        // Move record.
        if (deleteSrc && src.isDirectory && src.list()?.isEmpty() == true) {
            result.add(fileMoveProvider.deleteFile(src).let {
                FileOperation.Supported.Move(src.absolutePath, dst.absolutePath, it.toStatus())
            })
        }
    }

    private inline fun Sequence<FileIdentifier.Local>.forEachLocalFile(block: (File) -> Unit) {
        // Turns each Local identifier's path into a File.
        this.map { File(it.path) }
            .forEach(block)
    }

    /**
     * Applies filterLocal to the list, then the sequence version of forEachLocalFile.
     */
    private fun List<FileDescriptor>.forEachLocalFile(block: (File) -> Unit) {
        this.asSequence()
            .filterLocal()
            .forEachLocalFile(block)
    }

    /**
     * Keeps only descriptors with a Local identifier and casts each to that type; all others are
     * dropped silently.
     */
    private fun Sequence<FileDescriptor>.filterLocal(): Sequence<FileIdentifier.Local> = filter { it.identifier is FileIdentifier.Local }
        .map { it.identifier as FileIdentifier.Local }

    private fun toOperation(deleteSrc: Boolean): FileOperation.Unsupported = if (deleteSrc) {
        FileOperation.Unsupported.Move
    } else {
        FileOperation.Unsupported.Copy
    }

}
