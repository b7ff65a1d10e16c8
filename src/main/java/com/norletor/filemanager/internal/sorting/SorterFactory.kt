/*
 * Builds a sorter for each FileSorting option and hands it what it needs. Name sorters get a
 * locale-aware collator comparator, built anew on each call. Date grouping gets the calendar and
 * locale providers plus group labels, which are read from string resources once, when the sorter
 * is created. Type sorters instead get a function reference, so their header strings are looked up
 * each time the sorter calls it.
 */
package com.norletor.filemanager.internal.sorting

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileSorting
import com.norletor.filemanager.FileType
import com.norletor.filemanager.internal.ILocalizedStringProvider
import com.norletor.filemanager.internal.ISorter
import com.norletor.filemanager.internal.ISorterFactory
import com.norletor.filemanager.internal.sorting.sorters.LastModifiedGroupingSorter
import com.norletor.filemanager.internal.sorting.sorters.LastModifiedSorter
import com.norletor.filemanager.internal.sorting.sorters.LexicographicalGroupingSorter
import com.norletor.filemanager.internal.sorting.sorters.LexicographicalSorter
import com.norletor.filemanager.internal.sorting.sorters.TypeGroupingSorter
import com.norletor.filemanager.internal.sorting.sorters.TypeSorter

import java.text.Collator
import java.util.Comparator

import norletor.com.filemanager.R

internal class SorterFactory (
    private val calendarProvider: ICalendarProvider,
    private val localeProvider: ILocaleProvider,
    private val localizedStringProvider: ILocalizedStringProvider
) : ISorterFactory {
    /**
     * The when has no else branch, so every new FileSorting value needs a case here before this
     * compiles.
     */
    override fun createSorter(type: FileSorting): ISorter = when (type) {
        FileSorting.NAME -> LexicographicalSorter(createLexicographicalComparator())
        FileSorting.NAME_GROUPED -> LexicographicalGroupingSorter(createLexicographicalComparator())
        // Plain date order needs no providers or labels.
        FileSorting.LAST_MODIFIED -> LastModifiedSorter()
        FileSorting.LAST_MODIFIED_GROUPED -> LastModifiedGroupingSorter(
            calendarProvider,
            localeProvider,
            createModifiedLocalizedGroupNames()
        )
        // Passing the method reference defers string lookup until the sorter asks for a header.
        FileSorting.TYPE -> TypeSorter(::localizedGroupNameFromFileType)
        FileSorting.TYPE_GROUPED -> TypeGroupingSorter(::localizedGroupNameFromFileType)
    }

    private fun createLexicographicalComparator(): Comparator<FileDescriptor> =
        Collator.getInstance(localeProvider.locale).apply { strength = Collator.PRIMARY }.run {
            // Only displayName is compared, so two files with the same display name compare as
            // equal.
            Comparator { lhs, rhs -> compare(lhs.displayName, rhs.displayName) }
        }

    private fun createModifiedLocalizedGroupNames() = LastModifiedGroupingSorter.LocalizedGroupNames(
        today = localizedStringProvider.getString(R.string.date_header_today),
        yesterday = localizedStringProvider.getString(R.string.date_header_yesterday),
        thisWeek = localizedStringProvider.getString(R.string.date_header_this_week),
        lastWeek = localizedStringProvider.getString(R.string.date_header_last_week),
        thisMonth = localizedStringProvider.getString(R.string.date_header_this_month),
        yearSeparator = localizedStringProvider.getString(R.string.year_separator_or_short_form),
        months = localizedStringProvider.getStringArray(R.array.months).toList()
    )

    /**
     * Any FileType without its own case falls back to the shared "others" header.
     */
    internal fun localizedGroupNameFromFileType(type: FileType) = when (type) {
        FileType.DIRECTORY -> localizedStringProvider.getString(R.string.type_header_directories)
        FileType.NOTEBOOK -> localizedStringProvider.getString(R.string.type_header_notebook_files)
        FileType.WHITEBOARD -> localizedStringProvider.getString(R.string.type_header_whiteboards)
        FileType.ACETATE -> localizedStringProvider.getString(R.string.type_header_acetates)
        FileType.PDF -> localizedStringProvider.getString(R.string.type_header_pdf)
        else -> localizedStringProvider.getString(R.string.type_header_others)
    }
}
