/*
 * File change events: a creation carries a full descriptor, a deletion only the identifier.
 */
package com.norletor.filemanager

sealed class FileEvent {
  class Create @JvmOverloads constructor(
    val descriptor: FileDescriptor
  ): FileEvent()

  class Delete @JvmOverloads constructor(
    val identifier: FileIdentifier
  ): FileEvent()
}
