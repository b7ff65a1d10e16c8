/*
 * Sort orders by date, name or type, each available plain or grouped.
 */
package com.norletor.filemanager

enum class FileSorting {
  LAST_MODIFIED,
  LAST_MODIFIED_GROUPED,
  NAME,
  NAME_GROUPED,
  TYPE,
  TYPE_GROUPED
}
