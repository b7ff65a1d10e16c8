/*
 * Turns a folder query response into Create events. Only folders and items with a preview URL are
 * kept. Folders become DIRECTORY and every other kept item becomes NOTEBOOK. Missing fields get
 * defaults: an empty contentId, the localized untitled name for a missing title, and 0 for
 * lastAccessed.
 */
package com.norletor.filemanager.internal.contentservices

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileType
import com.norletor.filemanager.internal.ContentServicesContentResponse
import com.norletor.filemanager.internal.ILocalizedStringProvider
import norletor.com.filemanager.R

internal fun queryFolderResponseToFileEvents(
        response: ContentServicesContentResponse,
        localizedStringProvider: ILocalizedStringProvider
): List<FileEvent.Create> =
        // Keep folders and any content that has a preview
        response.data.filter { it.resourceType == "FOLDER" || it.previewUrl != null }.map {
            // displayName and fullName both come from the title. A kept folder may still have a
            // null previewFile.
            FileEvent.Create(
                    FileDescriptor(
                            identifier = FileIdentifier.Remote(it.contentId ?: ""),
                            displayName = it.title
                                    ?: localizedStringProvider.getString(R.string.untitled_file_name),
                            fullName = it.title
                                    ?: localizedStringProvider.getString(R.string.untitled_file_name),
                            modified = it.lastAccessed ?: 0L,
                            type = if (it.resourceType == "FOLDER") FileType.DIRECTORY else FileType.NOTEBOOK,
                            previewFile = it.previewUrl
                    )
            )
        }
