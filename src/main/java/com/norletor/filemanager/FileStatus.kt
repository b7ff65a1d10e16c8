/*
 * Processing states a file can be in, from ready through queued to failed.
 */
package com.norletor.filemanager

enum class FileStatus {
  READY,
  PROCESSING,
  QUEUED,
  FAILED
}
