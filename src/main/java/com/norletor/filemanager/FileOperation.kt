/*
 * Result of a file move or copy. Supported operations carry the old path, the new path and a
 * status. Unsupported ones are bare singletons with no data.
 */
package com.norletor.filemanager

interface FileOperation {
  sealed class Supported(
    val oldPath: String,
    val newPath: String,
    val status: Status = Status.ERROR
  ): FileOperation {

    /**
     * Only SUCCESS counts as success; LOCKED and NO_STORAGE fail just like ERROR.
     */
    val isSuccessful: Boolean
      get() = status == Status.SUCCESS

    class Move @JvmOverloads constructor(
      old: String,
      new: String,
      result: Status
    ) : Supported(old, new, result)

    class Copy @JvmOverloads constructor(
      old: String,
      new: String,
      result: Status
    ) : Supported(old, new, result)

    enum class Status {
      SUCCESS,
      ERROR,
      LOCKED,
      NO_STORAGE
    }
  }

  sealed class Unsupported: FileOperation {
    object Move: Unsupported()
    object Copy: Unsupported()
  }
}
