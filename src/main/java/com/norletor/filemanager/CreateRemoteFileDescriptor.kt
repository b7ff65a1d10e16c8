/*
 * Pairs a file descriptor with the transaction id of a remote creation.
 */
package com.norletor.filemanager

data class CreateRemoteFileDescriptor @JvmOverloads constructor(
  val descriptor: FileDescriptor,
  val transactionId: String
)
