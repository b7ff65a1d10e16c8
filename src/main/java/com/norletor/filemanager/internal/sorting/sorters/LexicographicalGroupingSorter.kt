package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ISorter

/** A sorter that sorts files lexicographically and groups the result by leading starting
 * character of each file. Characters are grouped in the following way:
 * - All files starting with the SAME number `'0'->'9'` are grouped together.
 * - All files starting with the SAME capitalized character that is neither a number nor a
 *   symbol are grouped together.
 * - All files starting with a symbol in the hardcoded string `SYMBOL_CHARACTERS` are
 *   grouped together under the key `#`.
 *
 * As a further optimization, while a group holds fewer than 4 files, the following groups
 * are merged into it and the merged group is named in a `start - end` convention. For example:
 * D,E,F => D - F
 */
internal class LexicographicalGroupingSorter(
    private val comparator: Comparator<FileDescriptor>
): ISorter {

    private companion object {
        const val SYMBOL_CHARACTERS = "~`!@#${'$'}%^&*\"'()_+-=[]{}|;:,.<>?"
    }

    private enum class LeadingCharacterType {
        SYMBOL, NUMBER, LETTER,
    }

    private var groups: OrderedMap<String, List<FileDescriptor>> = OrderedMap()

    override fun update(events: List<FileEvent>): List<SortedGroupEvent> {
        val sortedFiles = mutableListOf<FileDescriptor>()
        // State lives only in groups, so the flat file list is rebuilt from the previous groups on
        // every call.
        groups.forEach { _, files -> files.forEach { sortedFiles.add(it) } }

        events.forEach {
            when (it) {
                is FileEvent.Create -> sortedFiles.add(it.descriptor)
                is FileEvent.Delete -> {
                    // A Delete whose identifier is not present is ignored; only the first matching
                    // file is removed.
                    val deletedFile = sortedFiles.find { file -> file.identifier == it.identifier }
                    if (deletedFile != null) { sortedFiles.remove(deletedFile) }
                }
            }
        }

        // Sorting before bucketing makes each group's files, and the order in which groups first
        // appear in the LinkedHashMaps, follow the comparator.
        sortedFiles.sortWith(comparator)

        val symbols = CandidateGroup("#")
        val numericGroups = LinkedHashMap<String, CandidateGroup>()
        val latinGroups = LinkedHashMap<String, CandidateGroup>()

        sortedFiles.forEach { descriptor ->
            val groupName = descriptor.displayName.leadingCharacter().toString()
            // An empty displayName makes first() throw NoSuchElementException.
            when (descriptor.displayName.leadingCharacterType()) {
                LeadingCharacterType.SYMBOL -> symbols.add(descriptor)
                LeadingCharacterType.NUMBER -> numericGroups
                    .getOrPut(groupName) { CandidateGroup(groupName) }
                    .add(descriptor)
                LeadingCharacterType.LETTER -> latinGroups
                    .getOrPut(groupName) { CandidateGroup(groupName) }
                    .add(descriptor)
            }
        }

        val newGroups = OrderedMap<String, List<FileDescriptor>>()
        // The "#" group is never merged, always comes first, and is left out when empty.
        if (symbols.size > 0) {
            newGroups.append(symbols.name, symbols.files)
        }
        groupCandidates(newGroups, numericGroups)
        groupCandidates(newGroups, latinGroups)
        // The diff must be taken against the old groups before they are replaced.
        val groupEvents = orderedGroupsToSortedGroupActionList(groups, newGroups)
        groups = newGroups
        return groupEvents
    }

    private fun groupCandidates(
        newGroups: OrderedMap<String, List<FileDescriptor>>,
        candidates: LinkedHashMap<String, CandidateGroup>
    ) {
        val currentGroup = mutableListOf<FileDescriptor>()
        var currentGroupName = ""
        for ((_, candidateGroup) in candidates) {
            // A group of 1 to 3 files absorbs the next candidate whole. With D=1, E=2, F=5, G=4
            // files: D absorbs E (3 files, "D - E"), then F (8 files, "D - F"), and G starts a new
            // group.
            if (currentGroup.size in 1..3) {
                // Only the first character of the current name is kept, so "D - E" becomes "D - F"
                // rather than nesting.
                currentGroupName = "${currentGroupName.first()} - ${candidateGroup.name}"
                currentGroup.addAll(candidateGroup.files)
            } else {
                if (currentGroup.size > 0) {
                    newGroups.append(currentGroupName, currentGroup.toList())
                    currentGroup.clear()
                }
                currentGroupName = candidateGroup.name
                currentGroup.addAll(candidateGroup.files)
            }
        }
        if (currentGroup.size > 0) {
            newGroups.append(currentGroupName, currentGroup.toList())
        }
    }

    private fun String.leadingCharacter(): Char {
        // Letters are grouped case-insensitively, and every symbol maps to '#'.
        val capitalizedFirstLetter = first().uppercaseChar()
        return if (capitalizedFirstLetter in SYMBOL_CHARACTERS) '#'
        else capitalizedFirstLetter
    }

    private fun String.leadingCharacterType(): LeadingCharacterType {
        val character = leadingCharacter()
        // '#' is itself in SYMBOL_CHARACTERS, so the mapped character still tests as a symbol.
        return if (character in SYMBOL_CHARACTERS) {
            LeadingCharacterType.SYMBOL
        } else if (character in '0'..'9') {
            // Anything that is neither a symbol nor a digit, including whitespace and non-Latin
            // characters, counts as a letter.
            LeadingCharacterType.NUMBER
        } else LeadingCharacterType.LETTER
    }
}
