/*
 * Supplies the current time and a calendar for a given millisecond timestamp.
 */
package com.norletor.filemanager.internal.sorting

import java.util.Calendar

internal interface ICalendarProvider {
    val now: Calendar

    fun at(timeInMilliseconds: Long): Calendar
}
