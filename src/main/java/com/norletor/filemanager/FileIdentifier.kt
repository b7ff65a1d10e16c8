/*
 * Identifies a file either by a remote id or by a local path.
 */
package com.norletor.filemanager

sealed class FileIdentifier {
  data class Remote(val id: String): FileIdentifier()
  data class Local(val path: String): FileIdentifier()
}
