/*
 * Looks up strings and string arrays by integer id.
 */
package com.norletor.filemanager.internal

internal interface ILocalizedStringProvider {
    fun getString(id: Int): String

    fun getStringArray(id: Int): Array<String>
}
