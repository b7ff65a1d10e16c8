/*
 * Lists the three values that UrlInfo's required type field can hold.
 */
package com.norletor.filemanager.internal

enum class UrlInfoType {
    REGEX,
    URL,
    S3_INFO,
}
