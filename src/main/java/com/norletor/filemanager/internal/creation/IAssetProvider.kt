/*
 * Every method works on plain String paths. A template is written to a path, read back as bytes by
 * readAsset and removed by deleteAsset with the same path.
 */
package com.norletor.filemanager.internal.creation

/**
 * Writes the notebook templates that new files start from, and reads and deletes the staged
 * copies.
 */
interface IAssetProvider {
    fun getTimeFormat(): TimeFormat
    fun getCache(): String
    fun writeBlankNotebookAsset(path: String, isForRemote: Boolean)
    fun writeSharedNotebookAsset(path: String, isForRemote: Boolean)
    fun writeShoutItOutAsset(path: String, isForRemote: Boolean)
    fun readAsset(path: String): ByteArray
    fun deleteAsset(path: String)
}
