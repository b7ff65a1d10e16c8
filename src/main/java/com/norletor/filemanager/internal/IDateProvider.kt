/*
 * Clock abstraction: current time as a Long and two formatted strings.
 */
package com.norletor.filemanager.internal

internal interface IDateProvider {
    fun getCurrent(): Long

    fun currentDateTimeFormat24Hour(): String

    fun currentDateTimeFormat12Hour(): String
}
