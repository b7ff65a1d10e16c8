/*
 * Identifies kapp entries: hidden directories whose name is one character followed by digits and
 * which hold a file ending in whiteboard or acetate. The first line of that meta file is the
 * entry's name. getKappMetaFile finds the meta file and readKappFileNameFromMetaFile reads it.
 * resolveKappFileName gathers the names already in a destination folder, adds a (n) suffix until
 * the name is unused, then rewrites the meta file. JvmName exposes these functions to Java as
 * static methods of KappFileUtils.
 */
@file:JvmName("KappFileUtils")

package com.norletor.filemanager

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.regex.Pattern

/**
 * Matches names ending in a bracketed number; group 1 is everything before it, so "Lesson(3)"
 * gives "Lesson".
 */
private val kappFilePattern : Pattern by lazy { Pattern.compile("(.*)\\((\\d+)\\)$")}

/**
 * Used with String.matches, which needs the whole name to fit: any one character followed by one
 * or more digits, e.g. ".42".
 */
private val kappDirRegex : Regex by lazy {  Regex(".[0-9]+")}

fun isKappFile(filePath: String): Boolean {
    // The content and thumbnail suffixes are compared case-sensitively and the other two ignore
    // case; in every case the parent directory's name decides the result.
    if (filePath.endsWith("content")
        || filePath.endsWith("thumbnail")
        || filePath.endsWith(".whiteboard", true)
        || filePath.endsWith(".acetate", true)) {
        return File(filePath).parentFile.name.matches(kappDirRegex)
    }
    return false
}


fun getKappFileNameFromKappFile(filePath: String): String? {
    val kappFile = File(filePath)
    return if (isKappFilesDir(kappFile)) {
        getKappMetaFile(kappFile)?.let { readKappFileNameFromMetaFile(it) }
    } else null
}


@Throws(IOException::class)
fun resolveKappFileName(kappFilesDir: File, dstPath: String) {
    if (isKappFilesDir(kappFilesDir)) {
        val metaPath = getKappMetaFile(kappFilesDir)
        metaPath?.let {
            val kappName = readKappFileNameFromMetaFile(it)
            kappName?.let {
                val dstKappFiles = getKappFilesFromDir(dstPath)
                // When the destination holds no entries, the meta file is left untouched.
                // Otherwise it is rewritten, with the same name if nothing clashes.
                if (dstKappFiles.isNotEmpty()) {
                    val newKappFileName = resolveKappFileName(kappName, dstKappFiles)
                    renameKappFileInternal(newKappFileName, metaPath)
                }
            }
        }
    }
}

private fun isKappFilesDir(dir: File): Boolean {
    // On Unix-like systems File.isHidden means the name starts with a dot.
    return (dir.isDirectory && (dir.isHidden && dir.name.matches(kappDirRegex)))
}

fun getKappFilesFromDir(dstDir: File): List<String> {

    val dstPaths = ArrayList<String>()

    dstDir.listFiles()?.filter { it.isHidden && it.isDirectory }
        ?.mapNotNull { getKappMetaFile(it) }
        ?.forEach { metaFile ->
            val kappFileName = readKappFileNameFromMetaFile(metaFile)
            kappFileName?.let {
                dstPaths.add(it)
            }
        }
    return dstPaths
}

fun getKappFilesFromDir(dstPath: String): List<String> {

    val dstPaths = ArrayList<String>()
    val dstDir = File(dstPath)

    dstDir.listFiles()?.filter { it.isHidden && it.isDirectory }
        ?.mapNotNull { getKappMetaFile(it) }
        ?.forEach { metaFile ->
            val kappFileName = readKappFileNameFromMetaFile(metaFile)
            kappFileName?.let {
                dstPaths.add(it)
            }
        }
    return dstPaths
}

private fun getKappFilesFromDir(dir: File, block: (kappName: String) -> Unit) {
    dir.listFiles()?.filter { it.isHidden && it.isDirectory }
        ?.mapNotNull { getKappMetaFile(it) }
        ?.forEach { textFile ->
            val kappFileName = readKappFileNameFromMetaFile(textFile)
            kappFileName?.let {
                block(it)
            }
        }
}


/**
 * resolves a kapp filename in the case a file with a similar
 * name exists in [kappDirList]
 * i.e (original_name, original_name(1), original_name(2) .... original_name(n))
 */
private fun resolveKappFileName(newFileName: String, kappDirList: List<String>): String {
    var dstFileName = newFileName
    var num = 1
    // Each pass replaces any trailing (n) rather than stacking suffixes. For example, "Lesson"
    // with "Lesson" and "Lesson(1)" taken becomes "Lesson(1)", then "Lesson(2)", which is
    // returned.
    while (kappDirList.contains(dstFileName)) {
        val kFileNameMatcher = kappFilePattern.matcher(dstFileName)
        dstFileName = if (kFileNameMatcher.matches()) {
            "${kFileNameMatcher.group(1)}($num)"
        } else {
            "$dstFileName($num)"
        }
        num++
    }
    return dstFileName
}
/**
 * renames the kapp file in [kappFilesDir] by writing [newName] to its meta file
 */
@Throws(IOException::class)
fun renameKappFile(newName: String, kappFilesDir: File): Boolean {
    val metaPath = getKappMetaFile(kappFilesDir)
    if (metaPath != null) {
        renameKappFileInternal(newName, metaPath)
        return true
    }
    return false
}
/**
 * overwrites the meta file [metaPath] with [newName]
 */
@Throws(IOException::class)
private fun renameKappFileInternal(newName: String, metaPath: File) {

    // Passing false truncates the file, and the trailing newline lets readLine return exactly the
    // name.
    FileWriter(metaPath, false).use { writer ->
        writer.write("$newName\n")
    }

}

private fun readKappFileNameFromMetaFile(metaFile: File): String? {
    val kappFileBuilder = StringBuilder()
    // Only the first line is read; a path that is not a regular file yields an empty string, not
    // null.
    if (metaFile.isFile) {
        BufferedReader(FileReader(metaFile)).use { bufReader ->
            kappFileBuilder.append(bufReader.readLine())
        }
    }
    return kappFileBuilder.toString()
}

private fun getKappMetaFile(dir: File): File? {
    if (dir.isDirectory) {
        // Returns the first matching file in listing order, which the file system decides; returns
        // null when dir is not a directory or nothing matches.
        dir.listFiles()?.forEach { file ->
            val fileName = file.name
            if (fileName.endsWith("whiteboard", true) || fileName.endsWith("acetate", true)) return file
        }
    }
    return null
}
