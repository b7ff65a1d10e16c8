package com.norletor.filemanager

import android.system.ErrnoException
import java.io.FileNotFoundException
import java.io.IOException
import retrofit2.HttpException

/**
 * returns true if [this] is a [HttpException] with a 401 Unauthorized status code.
 */
fun Throwable.isHttpUnauthorized() = this is HttpException && 401 == code()

/**
 * returns true if [this] is a [FileNotFoundException] caused by an [ErrnoException].
 */
fun Throwable.isErrnoException() = (this is FileNotFoundException) && cause is ErrnoException

/**
 * Also true for subclasses such as FileNotFoundException.
 */
fun Throwable.isIoException() = this is IOException

/**
 * Walks the cause chain to the first ErrnoException; returns -1 when the chain has none.
 */
fun Throwable.getErrnoExceptionNumber(): Int = when (this) {
    is ErrnoException -> this.errno
    else -> cause?.getErrnoExceptionNumber() ?: -1
}
