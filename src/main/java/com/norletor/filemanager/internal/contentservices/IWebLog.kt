/*
 * Logging callbacks for an HTTP exchange: one before sending, and one after receiving that takes
 * the body and may throw IOException.
 */
package com.norletor.filemanager.internal.contentservices

import java.io.IOException
import java.net.HttpURLConnection

interface IWebLog {
    @Throws(IOException::class)
    fun receiving(urlConnection: HttpURLConnection, responseBody: String)
    fun sending(urlConnection: HttpURLConnection)
}
