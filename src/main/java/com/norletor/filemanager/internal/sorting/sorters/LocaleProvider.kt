/*
 * Implements ILocaleProvider by reading the Context's resources on each access, with nothing
 * cached.
 */
package com.norletor.filemanager.internal.sorting.sorters

import android.content.Context
import com.norletor.filemanager.internal.sorting.ILocaleProvider
import java.util.Locale

/**
 * The context's current locale, read again on every call so that a language change shows at once.
 */
internal class LocaleProvider(private val context: Context) : ILocaleProvider {
    override val locale: Locale
        get() = context.resources.configuration.locales[0]

    override val language: String
        get() = locale.language
}
