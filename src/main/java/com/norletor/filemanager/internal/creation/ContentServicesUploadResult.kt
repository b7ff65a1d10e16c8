package com.norletor.filemanager.internal.creation

import com.squareup.moshi.JsonClass

/**
 * What content services answer to an upload: the new content's id and the transaction that
 * processes it. Both are nullable; a caller that needs them checks.
 */
@JsonClass(generateAdapter = true)
internal data class ContentServicesUploadResult(
    val contentId: String?,
    val transactionId: String?
)
