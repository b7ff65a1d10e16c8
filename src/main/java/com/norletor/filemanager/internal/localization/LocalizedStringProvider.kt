/*
 * Resolves resource IDs to strings and string arrays through the context's resources, which throw
 * for unknown IDs.
 */
package com.norletor.filemanager.internal.localization

import android.content.Context

import com.norletor.filemanager.internal.ILocalizedStringProvider

internal class LocalizedStringProvider(private val context: Context) : ILocalizedStringProvider {
    override fun getString(id: Int): String = context.resources.getString(id)

    override fun getStringArray(id: Int): Array<String> = context.resources.getStringArray(id)
}
