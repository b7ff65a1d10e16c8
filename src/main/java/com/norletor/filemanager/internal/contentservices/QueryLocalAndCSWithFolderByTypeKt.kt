/*
 * Holds the item cap used for the one-time remote folder listing.
 */
package com.norletor.filemanager.internal.contentservices

internal const val MAXIMUM_NUMBER = 100
