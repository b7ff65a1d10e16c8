/*
 * Extension functions that sort local files into FileType values, build FileDescriptor entries,
 * and list or recursively collect the entries a browser should show. A hidden numbered directory
 * that holds a file whose name ends in whiteboard or acetate counts as one document. Its type and
 * display title come from that inner meta file, and listing never descends into it. System names
 * and other hidden entries are filtered out.
 */
package com.norletor.filemanager.internal

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileType

import java.io.File

private const val WHITEBOARD = "whiteboard"
private const val ACETATE = "acetate"

/**
 * The whole name must match: the dot matches any single character, followed by one or more digits,
 * so ".42" qualifies.
 */
private val DOT_AND_DIGITS_WHITEBOARD_DIRECTORY_PATTERN = ".\\d+?".toRegex()

private fun File.isUpdatingFile(): Boolean {
    return this.extension.equals("updating", ignoreCase = true)
}

private fun File.isPdfFile(): Boolean {
    return extension.equals("pdf", ignoreCase = true)
}

private fun File.isNotebookFile(): Boolean {
    return extension.equals("notebook", ignoreCase = true) || extension.equals("lpp", ignoreCase = true)
}

private fun File.isWhiteboardFile(): Boolean {
    return isKappDir() && listFiles().orEmpty().find { it.name.trim().endsWith(WHITEBOARD, ignoreCase = true) } != null
}

private fun File.isAcetateFile(): Boolean {
    return isKappDir() && listFiles().orEmpty().find { it.name.trim().endsWith(ACETATE, ignoreCase = true) } != null
}

private fun File.isKappDir(): Boolean {
    return isDirectory && isHidden && name.matches(DOT_AND_DIGITS_WHITEBOARD_DIRECTORY_PATTERN)
}

private fun File.isWhiteboardOrAcetateFile(): Boolean {
    return isKappDir() && listFiles().orEmpty().find { isKappMetaName(it.name) } != null
}

private fun isKappMetaName(name: String): Boolean {
    return name.trim().run {
        endsWith(ACETATE, ignoreCase = true) || endsWith(WHITEBOARD, ignoreCase = true)
    }
}

fun File.toFileType(): FileType {
    // The order settles overlaps: extension checks run first, and a numbered directory holding
    // both meta files reports ACETATE before WHITEBOARD. Other directories fall through to
    // DIRECTORY.
    return when {
        isNotebookFile() -> FileType.NOTEBOOK
        isPdfFile() -> FileType.PDF
        isAcetateFile() -> FileType.ACETATE
        isWhiteboardFile() -> FileType.WHITEBOARD
        isUpdatingFile() -> FileType.UPDATING
        isDirectory -> FileType.DIRECTORY
        else -> FileType.UNKNOWN
    }
}

fun File.toFileDescriptor(): FileDescriptor {
    val absolutePath = this.absolutePath
    return FileDescriptor(
        FileIdentifier.Local(absolutePath),
        getSmartDisplayName(),
        name,
        lastModified(),
        toFileType(),
        null,
    )
}

/**
 * For numbered meta directories the title is the first line of the first matching meta file in
 * listing order, or empty if that file is empty. Plain directories keep their full name.
 */
private fun File.getSmartDisplayName(): String {
    return if (isWhiteboardOrAcetateFile()) {
        val metaFile = listFiles().orEmpty().find { isKappMetaName(it.name) }
        val title = metaFile?.readLines()?.firstOrNull()
        title.orEmpty()
    } else {
        if (isDirectory) name else nameWithoutExtension
    }
}

private fun File.isNotHidden(): Boolean = !isHidden

private val systemFiles = sequenceOf(
    "lobby.db",
    "lobby.db-journal",
    "lobby.db-shm",
    "lobby.db-wal",
).toSet()

private val systemDirectories = sequenceOf(
    "android",
    "system volume",
    "system volume information",
    "lost.dir"
).toSet()

/**
 * Names are lowercased before lookup, so directories such as "Android" or "LOST.DIR" are excluded
 * too.
 */
private fun File.isSystemFile(): Boolean {
    return when {
        isDirectory -> systemDirectories.contains(name.lowercase())
        else -> systemFiles.contains(name.lowercase())
    }
}

private fun File.isNotSystemFile(): Boolean {
    return !isSystemFile()
}

/**
 * Recursive: meta directories are added whole rather than entered, visible directories are
 * descended into, and hidden or dot-prefixed entries are dropped. An unreadable directory yields
 * an empty set.
 */
fun File.walkSmartSupportedFiles(): HashSet<File> {
    val files = HashSet<File>()
    listFiles()?.forEach { file ->
        if (file.isNotSystemFile()) {
            val isVisible = file.isNotHidden() && !file.name.startsWith(".")
            if (file.isWhiteboardOrAcetateFile() || (file.isFile && isVisible)) {
                files.add(file)
            } else if (file.isDirectory && isVisible) {
                files.addAll(file.walkSmartSupportedFiles())
            }
        }
    }
    return files
}

/**
 * Reads one level only: visible directories are returned as entries, unlike the variant below, and
 * a null listing becomes an empty array.
 */
fun File.listSmartSupportedFiles(): Array<File> {
    return listFiles { file ->
        file.isNotSystemFile() && (file.isWhiteboardOrAcetateFile() || (file.isNotHidden() && !file.name.startsWith(".")))
    } ?: emptyArray()
}

fun File.listSmartSupportedFilesWithoutDirectories(): Array<File> {
    return listFiles { file ->
        !file.isDirectory && file.isNotSystemFile() && (file.isWhiteboardOrAcetateFile() || (file.isNotHidden() && !file.name.startsWith(".")))
    } ?: emptyArray()
}
