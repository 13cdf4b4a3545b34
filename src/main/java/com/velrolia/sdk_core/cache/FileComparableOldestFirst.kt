/*
 * Wraps a file so that sorting puts the least recently modified file first.
 */
package com.velrolia.sdk_core.cache

import java.io.File

internal class FileComparableOldestFirst(var file: File) : Comparable<FileComparableOldestFirst> {
    /**
     * Read once at construction, so later changes to the file are not seen.
     */
    var lastModified: Long = file.lastModified()
    override fun compareTo(other: FileComparableOldestFirst): Int {
        return when {
            lastModified > other.lastModified -> 1
            lastModified < other.lastModified -> -1
            else -> 0
        }
    }
}
