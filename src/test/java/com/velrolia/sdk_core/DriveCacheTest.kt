/*
 * Checks DriveCache on disk after AdService.init. Putting a PNG URL and a text URL leaves only
 * a.png in the ad_cache directory under the app's cache dir. find returns the stored bytes with
 * image/png, and clear empties both the lookups and the directory.
 */
package com.velrolia.sdk_core

import org.robolectric.RuntimeEnvironment
import com.velrolia.sdk_core.cache.DriveCache
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriveCacheTest {

    @Test
    fun putFindAndClearWorkOnFilesUnderTheCacheDir() {
        AdService.init("1234", RuntimeEnvironment.getApplication(), EventHandler())
        val cache = DriveCache.getInstance()
        val bytes = byteArrayOf(1, 2, 3)

        cache.put("https://ad-server.example/img/a.png", bytes)
        cache.put("https://ad-server.example/notes.txt", bytes)
        val found = cache.find("https://ad-server.example/img/a.png")!!

        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "ad_cache")
        // The file is named a.png, the URL's last segment, and the .txt entry is not stored at
        // all.
        assertEquals(listOf("a.png"), dir.list()!!.toList())
        assertEquals("image/png", found.mimeType)
        assertArrayEquals(bytes, found.data)
        assertNull(cache.find("https://ad-server.example/notes.txt"))
        cache.clear()
        assertNull(cache.find("https://ad-server.example/img/a.png"))
        assertEquals(0, dir.list()!!.size)
    }
}
