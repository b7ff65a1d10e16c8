/*
 * Mutable box, so one shared reference can have its value replaced.
 */
package com.norletor.filemanager.internal

internal class Holder<T>(
        var value: T
)
