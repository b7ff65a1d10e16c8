/*
 * Gives the current time as epoch milliseconds or as English-locale timestamp strings, in 12-hour
 * or 24-hour form.
 */
package com.norletor.filemanager.internal.time

import com.norletor.filemanager.internal.IDateProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class DateProvider : IDateProvider {
    companion object {
        private val DATE_FORMAT_12 = SimpleDateFormat("MM-dd-yy hh-mm-ss a", Locale.ENGLISH)
        private val DATE_FORMAT_24 = SimpleDateFormat("MM-dd-yy HH-mm-ss", Locale.ENGLISH)
    }

    /**
     * The formatters live in the companion object, so this changes the time zone for every
     * instance, switching it to the current default zone.
     */
    fun setTimeZone() {
        DATE_FORMAT_12.timeZone = TimeZone.getDefault()
        DATE_FORMAT_24.timeZone = TimeZone.getDefault()
    }

    override fun getCurrent(): Long = Date().time

    override fun currentDateTimeFormat12Hour(): String = Date().run { DATE_FORMAT_12.format(this) }

    override fun currentDateTimeFormat24Hour(): String = Date().run { DATE_FORMAT_24.format(this) }

}
