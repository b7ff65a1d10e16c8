/*
 * File kinds, plus predefined sets of them for filtering, exposed to Java as static fields through
 * @JvmField. UPDATING belongs to no ALL_ or KNOWN_ set; it appears only in NOTEBOOK_KAPP_FILES.
 */
package com.norletor.filemanager

import java.util.EnumSet

enum class FileType {
  DIRECTORY,
  NOTEBOOK,
  PDF,
  WHITEBOARD,
  ACETATE,
  UPDATING,
  UNKNOWN;

  companion object {
    @JvmField
    val ALL_FILE_TYPES: EnumSet<FileType> = EnumSet.of(DIRECTORY, NOTEBOOK, PDF, WHITEBOARD, ACETATE, UNKNOWN)

    @JvmField
    val ALL_FILE_TYPES_WITHOUT_DIRECTORIES: EnumSet<FileType> = EnumSet.of(NOTEBOOK, PDF, WHITEBOARD, ACETATE, UNKNOWN)

    @JvmField
    val KNOWN_FILE_TYPES: EnumSet<FileType> = EnumSet.of(DIRECTORY, NOTEBOOK, PDF, WHITEBOARD, ACETATE)

    @JvmField
    val KNOWN_FILE_TYPES_WITHOUT_DIRECTORIES: EnumSet<FileType> = EnumSet.of(NOTEBOOK, PDF, WHITEBOARD, ACETATE)

    @JvmField
    val KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD: EnumSet<FileType> = EnumSet.of(DIRECTORY, NOTEBOOK, PDF, ACETATE)

    @JvmField
    val ALL_FILE_TYPES_WITHOUT_WHITEBOARD: EnumSet<FileType> = EnumSet.of(DIRECTORY, NOTEBOOK, PDF, ACETATE, UNKNOWN)

    @JvmField
    val DIRECTORIES_PDFS_UNKNOWN_FILES_TYPES: EnumSet<FileType> = EnumSet.of(DIRECTORY, PDF, UNKNOWN)

    @JvmField
    val NOTEBOOK_KAPP_FILES: EnumSet<FileType> = EnumSet.of(NOTEBOOK, WHITEBOARD, UPDATING)
  }
}
