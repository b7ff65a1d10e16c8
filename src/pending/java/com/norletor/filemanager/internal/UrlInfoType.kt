package com.norletor.filemanager.internal

/**
 * Decoded by constant name. A value outside these three names fails parsing of the enclosing
 * UrlInfo.
 */
internal enum class UrlInfoType {
    REGEX,
    URL,
    S3_INFO,
}
