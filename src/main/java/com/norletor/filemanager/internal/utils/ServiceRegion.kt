/*
 * Lists the two regions that key the outer table level.
 */
package com.norletor.filemanager.internal.utils

enum class ServiceRegion {
  GLOBAL,
  EU
}
