/*
 * Sorts file descriptors into date buckets by last-modified time and reports how the buckets
 * changed since the previous call. Each update rebuilds a flat list from the stored groups,
 * applies create and delete events, sorts it newest first and places each file in the first
 * matching bucket. The new ordered map is diffed against the stored one into Remove, Add and
 * Update events and then replaces it.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ISorter
import com.norletor.filemanager.internal.sorting.ICalendarProvider
import com.norletor.filemanager.internal.sorting.ILocaleProvider
import java.util.Calendar

internal class LastModifiedGroupingSorter(
        private val calendarProvider: ICalendarProvider,
        private val localeProvider: ILocaleProvider,
        private val localizedGroupNames: LocalizedGroupNames): ISorter {

    data class LocalizedGroupNames(
            val today: String,
            val yesterday: String,
            val thisWeek: String,
            val lastWeek: String,
            val thisMonth: String,
            val yearSeparator: String,
            val months: List<String>)

    /**
     * Groups produced by the previous update, keyed by group name; the next call rebuilds its file
     * list from them.
     */
    private var groups =
            OrderedMap<String, List<FileDescriptor>>()

    override fun update(
            events: List<FileEvent>): List<SortedGroupEvent> {

        val files = mutableListOf<FileDescriptor>()
        groups.forEach { _, fileDescriptors ->
            for (fileDescriptor in fileDescriptors) {
                files.add(fileDescriptor)
            }
        }

        // Update current sorted structure according to events
        events.forEach { event ->
            when (event) {
                is FileEvent.Create -> {
                    files.add(event.descriptor)
                }
                is FileEvent.Delete -> {
                    // Only the first descriptor with a matching identifier is removed; unknown
                    // identifiers are ignored.
                    files.firstOrNull {
                        it.identifier == event.identifier
                    }?.let {
                        files.remove(it)
                    }
                }
            }
        }

        // Sort descended by last modification time
        if(files.size > 1) {
            // Sorting before bucketing means groups are created newest first, and files inside
            // each group stay newest first.
            files.sortByDescending {
                it.modified
            }
        }

        // Split into categories (today, yesterday, ... , month/year)
        val candidates = mutableListOf<CandidateGroup>()
        files.forEach { file ->
            val today = calendarProvider.now
            val fileDate = calendarProvider.at(file.modified)
            // The checks run in order and the first match wins, so a file from yesterday that is
            // also this week lands only in yesterday's group.
            when {
                isModifiedToday(today, fileDate) ->
                    addToCandidateGroup(candidates, localizedGroupNames.today, file)
                isModifiedYesterday(today, fileDate) ->
                    addToCandidateGroup(candidates, localizedGroupNames.yesterday, file)
                isModifiedThisWeek(today, fileDate) ->
                    addToCandidateGroup(candidates, localizedGroupNames.thisWeek, file)
                isModifiedLastWeek(today, fileDate) ->
                    addToCandidateGroup(candidates, localizedGroupNames.lastWeek, file)
                isModifiedThisMonth(today, fileDate) ->
                    addToCandidateGroup(candidates, localizedGroupNames.thisMonth, file)
                else ->
                    addToCandidateGroup(candidates, getLocalizedMonthYear(fileDate), file)
            }
        }

        val updatedGroups = OrderedMap<String, List<FileDescriptor>>()
        candidates.forEach {
            updatedGroups.append(it.name, it.files)
        }

        // Calculate update events
        val events = mutableListOf<SortedGroupEvent>()
        events += groups.minus(updatedGroups).map {
            // Removed groups
            SortedGroupEvent.Remove(
                    it.key)
        }
        events += updatedGroups.minus(groups).map {
            // Added / New groups
            SortedGroupEvent.Add(
                    it.key,
                    updatedGroups.getPriorEntry(it.key)?.key,
                    it.value)
        }
        events += updatedGroups.intersect(groups).filter {
            // Groups in both maps are reported only when their lists differ by List equality,
            // element by element and in order.
            it.value != groups.getValue(it.key)
        }.map {
            // Updated Groups
            SortedGroupEvent.Update(
                    it.key, it.value)
        }

        groups = updatedGroups

        return events
    }

    /**
     * Finds the group by name with a linear search and appends it when missing, so candidate order
     * follows the first file placed in each group.
     */
    private fun addToCandidateGroup(
            candidates: MutableList<CandidateGroup>,
            groupName: String,
            file: FileDescriptor) {
        var existingGroup =
                candidates.firstOrNull { it.name == groupName }
        if(existingGroup == null) {
            existingGroup =
                    CandidateGroup(
                            groupName)
            candidates.add(existingGroup)
        }

        existingGroup.add(file)
    }

    private fun isModifiedToday(now: Calendar, file: Calendar) =
            now.get(Calendar.YEAR) == file.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == file.get(Calendar.DAY_OF_YEAR)

    /**
     * Requires the same calendar year and a day-of-year difference of exactly one, for example day
     * 45 now and day 44 for the file.
     */
    private fun isModifiedYesterday(now: Calendar, file: Calendar) =
            now.get(Calendar.YEAR) == file.get(Calendar.YEAR) &&
                    (now.get(Calendar.DAY_OF_YEAR) - file.get(Calendar.DAY_OF_YEAR)) == 1

    /**
     * Comparing weekYear rather than YEAR keeps late December days counted in week 1 of the next
     * week-year apart from week 1 of the current year.
     */
    private fun isModifiedThisWeek(now: Calendar, file: Calendar) =
            now.weekYear == file.weekYear &&
                now.get(Calendar.WEEK_OF_YEAR) == file.get(Calendar.WEEK_OF_YEAR)

    /**
     * Accepts a week difference of 1, or FIRST_LAST_WEEK_OF_YEAR_DIFF within the same calendar
     * year, e.g. now in week 1 in late December and the file in week 52 gives 1 - 52 = -51.
     */
    private fun isModifiedLastWeek(now: Calendar, file: Calendar) =
            (now.get(Calendar.WEEK_OF_YEAR) - file.get(Calendar.WEEK_OF_YEAR)).let { weekDiff ->
                now.get(Calendar.YEAR) == file.get(Calendar.YEAR) &&
                     (weekDiff == 1 || weekDiff == FIRST_LAST_WEEK_OF_YEAR_DIFF)
                    }

    private fun isModifiedThisMonth(now: Calendar, file: Calendar) =
            now.get(Calendar.YEAR) == file.get(Calendar.YEAR) &&
                    now.get(Calendar.MONTH) == file.get(Calendar.MONTH)

    /**
     * Calendar.MONTH is zero-based, with January as 0, so months needs twelve names starting with
     * January; for ja, ko and zh the year comes first, otherwise the month.
     */
    private fun getLocalizedMonthYear(file: Calendar) =
            localizedGroupNames.months[file.get(Calendar.MONTH)].let { month ->
                file.get(Calendar.YEAR).let { year ->
                    when(localeProvider.language) {
                        "ja",
                        "ko",
                        "zh" ->
                            "$year${localizedGroupNames.yearSeparator}$month"
                        else -> "$month${localizedGroupNames.yearSeparator}$year"
                    }
                }
            }

    companion object {
        private const val FIRST_LAST_WEEK_OF_YEAR_DIFF = -51
    }

}
