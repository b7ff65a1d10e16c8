/*
 * Immutable metadata for one file entry; only previewFile may be null.
 */
package com.norletor.filemanager

data class FileDescriptor @JvmOverloads constructor(
  val identifier: FileIdentifier,
  val displayName: String,
  val fullName: String,
  val modified: Long,
  val type: FileType,
  val previewFile: String?
)
