/*
 * Supplies the locale and language that sorting uses for collation and date grouping.
 */
package com.norletor.filemanager.internal.sorting

import java.util.Locale

internal interface ILocaleProvider {
    val locale: Locale
    val language: String
}
