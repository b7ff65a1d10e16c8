/*
 * Maps true to SUCCESS and false to ERROR, and never yields LOCKED or NO_STORAGE.
 */
@file:JvmName("FileOperationKt")

package com.norletor.filemanager

fun Boolean.toStatus(): FileOperation.Supported.Status {
  return if (this) {
    FileOperation.Supported.Status.SUCCESS
  } else {
    FileOperation.Supported.Status.ERROR
  }
}
