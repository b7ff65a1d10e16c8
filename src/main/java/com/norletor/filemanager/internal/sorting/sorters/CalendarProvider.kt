/*
 * Supplies Calendar instances in the default time zone and locale, one for the present moment and
 * one set to a given epoch-millisecond time.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.internal.sorting.ICalendarProvider
import java.util.Calendar

internal class CalendarProvider : ICalendarProvider {
    /**
     * A new instance is built on every read.
     */
    override val now: Calendar
        get() = Calendar.getInstance()

    override fun at(timeInMilliseconds: Long): Calendar {
        val instance = Calendar.getInstance()
        instance.timeInMillis = timeInMilliseconds
        return instance
    }
}
