/*
 * Matches a path against another path or against a directory that contains it.
 */
package com.norletor.homescreen.accessmanager.internal

import java.io.File

internal fun String.containsOrSubPath(otherPath: String): Boolean {
  // A subpath match needs otherPath to be an existing directory on disk, so "/a/b/c" matches
  // "/a/b" only when "/a/b" is a directory.
  return this == otherPath ||
    File(otherPath).isDirectory && startsWith(otherPath + File.separator)
}
