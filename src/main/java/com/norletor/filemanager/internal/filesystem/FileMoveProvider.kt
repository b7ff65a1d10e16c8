/*
 * Copies, moves, replaces and deletes files for the file manager. Move and replace first ask the
 * access manager for locks on both the source and the resolved destination, block until both
 * answers arrive, report LOCKED if either is refused, and release both paths afterwards. Copy and
 * move map thrown errors to a status: ENOSPC or an I/O exception gives NO_STORAGE, and anything
 * else gives ERROR. copyFile treats destPath as the full file path, while move and replace treat
 * it as a folder and append the source's name. A companion helper flattens a directory tree into
 * its regular files.
 */
package com.norletor.filemanager.internal.filesystem

import android.system.OsConstants
import com.norletor.filemanager.FileOperation
import com.norletor.filemanager.getErrnoExceptionNumber
import com.norletor.filemanager.isIoException
import com.norletor.filemanager.toStatus
import com.norletor.filemanager.internal.IFileMoveProvider
import com.norletor.homescreen.accessmanager.IAccessManager
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.ILockRequest
import io.reactivex.Single
import timber.log.Timber
import java.io.File
import java.io.RandomAccessFile

public class FileMoveProvider(
  private val accessManager: IAccessManager,
) : IFileMoveProvider {
  /**
   * The whole source is transferred from position 0 over file channels, and the copy counts as
   * successful only if the destination size then equals the source size.
   */
  override fun copyFile(srcPath: String, destPath: String): FileOperation.Supported.Copy {
    return kotlin.runCatching {
      val destFile = File(destPath)
      destFile.parentFile?.mkdirs()

      // The nested use blocks close both channels even when the transfer throws, and the error
      // then reaches getOrElse.
      val srcChannel = RandomAccessFile(srcPath, "r").channel
      srcChannel.use { sourceChannel ->
        val targetChannel = RandomAccessFile(destPath, "rw").channel
        targetChannel.use { destinationChannel ->
          val srcFileSize = sourceChannel.size()
          destinationChannel.transferFrom(sourceChannel, 0, srcFileSize)
          val sizeMatch = srcFileSize == destinationChannel.size()
          if (sizeMatch) {
            // force(true) flushes content and metadata to storage, and only when the sizes match.
            destinationChannel.force(true)
          }
          FileOperation.Supported.Copy(srcPath, destPath, sizeMatch.toStatus())
        }
      }
    }.getOrElse {
      Timber.e(it)
      // For example, a full disk raising errno ENOSPC yields NO_STORAGE, while a failure that is
      // neither ENOSPC nor an I/O exception yields ERROR.
      val status = if (it.getErrnoExceptionNumber() == OsConstants.ENOSPC || it.isIoException()) {
        FileOperation.Supported.Status.NO_STORAGE
      } else FileOperation.Supported.Status.ERROR
      FileOperation.Supported.Copy(srcPath, destPath, status)
    }
  }

  override fun moveFile(srcPath: String, destPath: String): FileOperation.Supported.Move {
    val srcFile = File(srcPath)
    // For example, moving "/a/b.txt" to "/c" targets "/c/b.txt".
    val destFile = File(destPath, srcFile.name)
    val srcFilePathAbsolute = srcFile.absolutePath
    val destFilePathAbsolute = destFile.absolutePath

    try {
      // blockingGet holds the calling thread until both lock requests respond.
      val filesLocked = filesLockedSingle(srcFilePathAbsolute, destFilePathAbsolute).blockingGet()
      val rcs = if (filesLocked) {
        FileOperation.Supported.Move(srcFilePathAbsolute, destFilePathAbsolute, FileOperation.Supported.Status.LOCKED)
      } else {
        if (srcFile.exists()) {
          // The source is deleted only after the recursive copy reports success, and the status
          // depends solely on whether the destination exists afterwards.
          if (srcFile.copyRecursively(destFile, overwrite = true)) {
            srcFile.deleteRecursively()
          }
        }
        FileOperation.Supported.Move(srcFilePathAbsolute, destFilePathAbsolute, destFile.exists().toStatus())
      }
      // Both paths are released whether or not the locks were granted, and the catch branch
      // releases them the same way.
      accessManager.release(srcFilePathAbsolute)
      accessManager.release(destFilePathAbsolute)
      return rcs
    } catch (exception: Exception) {
      accessManager.release(srcFilePathAbsolute)
      accessManager.release(destFilePathAbsolute)
      val status = if (exception.getErrnoExceptionNumber() == OsConstants.ENOSPC || exception.isIoException())
        FileOperation.Supported.Status.NO_STORAGE
      else FileOperation.Supported.Status.ERROR
      return FileOperation.Supported.Move(srcFilePathAbsolute, destFilePathAbsolute, status)
    }
  }

  /**
   * Returns false both when the file is missing and when the delete fails.
   */
  override fun deleteFile(srcFile: File): Boolean {
    if (srcFile.exists()) {
      return srcFile.delete()
    }
    return false
  }

  override fun replaceFile(
    srcPath: String,
    destPath: String,
  ): FileOperation.Supported.Copy {
    val srcFile = File(srcPath)
    val destFile = File(destPath, srcFile.name)
    val srcFilePathAbsolute = srcFile.absolutePath
    val destFilePathAbsolute = destFile.absolutePath

    val filesLocked = filesLockedSingle(srcFilePathAbsolute, destFilePathAbsolute).blockingGet()
    val rcs = if (filesLocked) {
      FileOperation.Supported.Copy(srcFilePathAbsolute, destFilePathAbsolute, FileOperation.Supported.Status.LOCKED)
    } else {
      // Copy exceptions are logged and counted as false, and the result carries the given srcPath
      // and destPath rather than the resolved absolute paths.
      val result = runCatching { srcFile.copyRecursively(destFile, overwrite = true) }
      result.onFailure { Timber.e(it) }
      FileOperation.Supported.Copy(srcPath, destPath, result.getOrDefault(false).toStatus())
    }
    accessManager.release(srcFilePathAbsolute)
    accessManager.release(destFilePathAbsolute)
    return rcs
  }

  /**
   * Only names are compared, and a null listFiles result gives false.
   */
  override fun doesFolderContainSameFile(srcName: String, folder: File): Boolean {
    return folder.listFiles()?.firstOrNull { srcName == it.name } != null
  }

  /**
   * zip subscribes to both lock checks and emits true if either lock was refused.
   */
  private fun filesLockedSingle(firstFilePath: String, secondFilePath: String): Single<Boolean> =
    Single.zip(
      checkFileLockedSingle(firstFilePath),
      checkFileLockedSingle(secondFilePath),
    ) { firstFileLockedStatus, secondFileLockedStatus ->
      firstFileLockedStatus || secondFileLockedStatus
    }

  // Emits true when the lock on the file is not granted
  private fun checkFileLockedSingle(filePath: String): Single<Boolean> {
    // The request is kept so that doFinally can clean it up after success, error or disposal.
    var request: ILockRequest? = null
    return Single.create<Boolean> {
      request = accessManager.request(filePath, REQUEST_LOCKING_TIMEOUT_SEC) { response ->
        if (!it.isDisposed) {
          it.onSuccess(response != RequestLockResponse.GRANTED)
        }
      }
    }.doFinally {
      request?.cleanup()
    }
  }

  public companion object {

    /**
     * Used as the timeout for each lock request to the access manager.
     */
    private const val REQUEST_LOCKING_TIMEOUT_SEC = 2

    /**
     * A regular file yields a list of just itself; otherwise the result holds only the regular
     * files found depth-first, and a path that cannot be listed yields an empty list.
     */
    public fun File.getFilesRecursively(): List<File> {
      return if (this.isFile) {
        listOf(this)
      } else {
        val result = mutableListOf<File>()
        search(this, result)
        result
      }
    }

    /**
     * Subdirectories are searched before moving on to the next entry, and entries follow listFiles
     * order.
     */
    private fun search(dir: File, result: MutableList<File>) {
      dir.listFiles()?.forEach {
        if (it.isDirectory) search(it, result)
        if (it.isFile) result.add(it)
      }
    }
  }
}
