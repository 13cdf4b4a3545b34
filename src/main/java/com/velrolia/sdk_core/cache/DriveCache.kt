/*
 * Stores image files fetched by URL in one disk directory, named by the URL's last path segment,
 * and serves them back with a MIME type taken from the file extension. The class is a process-wide
 * singleton: init() must run before getInstance(), and setPath() must succeed before find, put or
 * clear do anything. put, clear and the size setter all synchronize on the shared writeLock, while
 * find reads without it. Each put trims the directory toward the size limit, deleting files in the
 * order FileComparableOldestFirst sorts them, and find refreshes a file's modification time when
 * it serves it.
 */
package com.velrolia.sdk_core.cache

import android.util.Log
import com.velrolia.sdk_core.internal.constants.Constants
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Locale
import java.util.Objects

internal class DriveCache private constructor() {
    /**
     * Limit in bytes, Constants.DEFAULT_CACHE_SIZE megabytes times 1024*1024; setting it trims
     * existing files at once under writeLock, and a trim failure is only logged.
     */
    var size = Constants.DEFAULT_CACHE_SIZE * 1024 * 1024
        set(size) {
            synchronized(writeLock) {
                field = size
                try {
                    trimFilesToSize(size)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
    private var diskCachePath: String? = null
    /**
     * The path is kept only if testWrite can create a file there; otherwise the previous path
     * stays and false is returned.
     */
    fun setPath(path: String): Boolean {
        try {
            testWrite(path)
        } catch (e: IOException) {
            Log.e(TAG, "Cannot set cache path to: $path")
            Log.e(TAG, e.message, e)
            return false
        }
        diskCachePath = path
        return true
    }

    fun find(url: String): CachedFile? {
        try {
            diskCachePath ?: return null
            // A null name comes from an empty URL, which is treated as a miss.
            val filename = fileNameFromUrl(url) ?: return null
            val f = File(diskCachePath, filename)
            return if (!f.exists()) {
                null
            } else {
                // The text after the last dot is the extension: "logo.png" gives "png", while a
                // name with no dot yields the whole name, which maps to no MIME type.
                val suffix =
                    filename.split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                // A file whose extension maps to no image type counts as a miss even if it exists.
                val mimeType =
                    mimetypeForExtension(suffix[suffix.size - 1]) ?: return null
                // Mark the file as recently used for cache cleanup
                f.setLastModified(System.currentTimeMillis())
                var encoding: String? = null
                if (mimeType.startsWith("text/")) {
                    encoding = "utf-8"
                }
                val data = readFile(f)
                return CachedFile(mimeType, encoding, data)
            }
        } catch (e: IOException) {
            // Read errors are logged and reported as a miss.
            Log.e(TAG, e.message, e)
            return null
        }
    }

    fun put(
        url: String,
        data: ByteArray,
    ) {
        synchronized(writeLock) {
            try {
                diskCachePath ?: return
                val filename = fileNameFromUrl(url) ?: return
                val suffix =
                    filename.split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                // Only names ending in a known image extension are stored; "a.png?x=1" leaves
                // extension "png?x=1", so that data is dropped.
                mimetypeForExtension(suffix[suffix.size - 1]) ?: return
                val f = File(diskCachePath, filename)
                // Existing entries are never overwritten, so a later put for the same name keeps
                // the old bytes.
                if (f.exists()) {
                    return
                }
                try {
                    // Trims to the limit minus the new file's size to leave room for it, e.g. a 10
                    // MB limit and a 1 MB file trims to 9 MB; a trim failure is logged and the
                    // write still happens.
                    trimFilesToSize(size - data.size)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }

                writeFile(f, data)
            } catch (e: IOException) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    @Throws(IOException::class)
    private fun readFile(f: File): ByteArray {
        // The buffer is sized from the file length converted to Int.
        val dataBytes = ByteArray(f.length().toInt())
        BufferedInputStream(FileInputStream(f)).use { input ->
            input.read(dataBytes, 0, dataBytes.size)
        }
        return dataBytes
    }

    @Throws(IOException::class)
    private fun writeFile(
        f: File,
        data: ByteArray,
    ) {
        // Writing to an underscore-prefixed sibling first means f only appears under its real name
        // after all bytes are flushed.
        val tmpFile = File(f.parent, "_" + f.name) // for moving after complete
        BufferedOutputStream(FileOutputStream(tmpFile)).use { out ->
            out.write(data)
            out.flush()
        }
        // After the writing is done, move to the right filename
        tmpFile.renameTo(f)
    }

    fun clear() {
        synchronized(writeLock) {
            try {
                diskCachePath ?: return
                // listFiles() returns null if the path is not a readable directory; the !! then
                // throws and the catch below logs it.
                for (f in File(diskCachePath).listFiles()!!) {
                    if (f.isDirectory) {
                        deleteDirectory(f)
                    } else {
                        f.delete()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    /**
     * Children are deleted depth-first because File.delete() cannot remove a non-empty directory.
     */
    private fun deleteDirectory(dir: File) {
        for (f in dir.listFiles()!!) {
            if (f.isDirectory) {
                deleteDirectory(f)
            } else {
                f.delete()
            }
        }
        dir.delete()
    }

    @Throws(IOException::class)
    private fun testWrite(path: String) {
        // A missing directory makes setPath fail instead of being created.
        if (!File(path).exists()) {
            throw FileNotFoundException(path)
        }
        // Creating and deleting a probe file throws IOException if the directory is not writable.
        val f = File(path, ".test")
        f.createNewFile()
        f.delete()
    }

    private fun trimFilesToSize(maxSize: Long) {
        diskCachePath ?: return
        // A zero or negative limit empties the directory; clear() takes writeLock again, which
        // works because callers already hold it and Java monitors are reentrant.
        if (maxSize <= 0) {
            clear()
            return
        }
        val caches = File(diskCachePath).listFiles()
        val fileComparables = arrayOfNulls<FileComparableOldestFirst>(caches!!.size)
        var i = 0
        for (f in caches) {
            fileComparables[i++] = FileComparableOldestFirst(f)
        }
        Arrays.sort(fileComparables)
        // Delete the oldest files while the cache exceeds the limit
        for (f in fileComparables) {
            // The total is recomputed before each deletion, counting only files still present, so
            // deletion stops once it fits: files of 4, 3 and 3 MB with an 8 MB limit lose only the
            // first in sorted order, leaving 6 MB.
            if (sizeOfAll(fileComparables).toFloat() > maxSize) {
                Log.d(TAG, "Cache Cleanup Removing file: " + f!!.file.name)
                f.file.delete()
            }
        }
    }

    companion object {
        private const val TAG = "DriveCache"
        private var instance: DriveCache? = null
        /**
         * Companion-level monitor shared by every mutation of the directory.
         */
        private val writeLock = Any()

        fun init() {
            instance = DriveCache()
        }

        fun getInstance(): DriveCache {
            // Throws NullPointerException with this message if init() has not been called.
            return Objects.requireNonNull(instance, "DriveCache must be initialized first")!!
        }

        private fun mimetypeForExtension(extension: String): String? {
            // Lowercased with the default locale so "PNG" matches; only image types are
            // recognised.
            return when (extension.lowercase(Locale.getDefault())) {
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/JPEG"
                "gif" -> "image/gif"
                "bmp" -> "image/bmp"
                "webp" -> "image/webp"
                "ico" -> "image/vnd.microsoft.icon"
                "tif", "tiff" -> "image/tiff"
                else -> null
            }
        }

        private fun sizeOfAll(fileComparables: Array<FileComparableOldestFirst?>): Long {
            var size: Long = 0
            for (f in fileComparables) {
                if (f!!.file.exists()) {
                    size += f.file.length()
                }
            }
            return size
        }

        private fun fileNameFromUrl(url: String): String? {
            return if (url.isNotEmpty()) {
                val urlParts = url.split("/").dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                urlParts[urlParts.size - 1].replace("/", "_")
            } else {
                null
            }
        }
    }
}
