/*
 * Two content sort orders: by file name or by last access.
 */
package com.norletor.filemanager.internal

internal enum class ContentServicesContentSortType {
    FILE_NAME,
    LAST_ACCESSED
}
