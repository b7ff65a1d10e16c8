/*
 * Search reply holding an optional list of SearchItem, read via SearchResponseJsonAdapter.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SearchResponse(val data: List<SearchItem>?)
