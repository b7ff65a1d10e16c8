/*
 * Carries three nullable numbers, any of which may be absent in JSON.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UserResourcesInfo(val numResources: Int?, val percentUtilized: Double?, val storageSize: Long?)
