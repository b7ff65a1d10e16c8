/*
 * Clock styles that pick the timestamp used in new file names.
 */
package com.norletor.filemanager.internal.creation

enum class TimeFormat {
    TWELVE,
    TWENTY_FOUR
}
