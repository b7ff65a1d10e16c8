/*
 * Converts a recommendation response into Create events for remote notebooks and skips any entry
 * without a preview URL. Each descriptor uses the title for both name fields, or a localized
 * untitled name when the title is null, and the preview URL is passed through.
 */
package com.norletor.filemanager.internal.contentservices

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileType
import com.norletor.filemanager.internal.ILocalizedStringProvider
import com.norletor.filemanager.internal.RecmdContentResponse
import norletor.com.filemanager.R

internal fun contentResponseToFileEvents(response: RecmdContentResponse,
                                             localizedStringProvider: ILocalizedStringProvider): List<FileEvent.Create> {
    // The output keeps the response order, minus the filtered entries, so an empty or fully
    // filtered response gives an empty list.
    return response.contents
            .filter { it.previewUrl != null }
            .map { contentProfile ->
                FileEvent.Create(
                        FileDescriptor(
                                FileIdentifier.Remote(contentProfile.contentId ?: ""),
                                contentProfile.title ?: localizedStringProvider.getString(R.string.untitled_file_name),
                                contentProfile.title ?: localizedStringProvider.getString(R.string.untitled_file_name),
                                contentProfile.lastAccessed ?: 0,
                                FileType.NOTEBOOK,
                                contentProfile.previewUrl
                        )
                )
            }
}
