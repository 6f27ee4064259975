/*
 * Drives DownloadUtils against LocalServer, which answers from an in-memory map of paths and
 * records each path requested. Results come through main-looper callbacks or through files written
 * later, so each check first waits with waitFor or a fixed pause.
 */
package com.torbedex.app

import android.os.Environment
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.utils.DownloadUtils
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadUtilsTest {
    private val pool = "/site_resources/FC/pool/"

    @Test
    fun fetchesVersionFromBundle() = LocalServer().use { server ->
        server.files[pool + "bundle.txt"] = "v1.2\n".toByteArray()
        var version: String? = null
        DownloadUtils.fetchPwaVersion { version = it }
        // waitFor idles the main looper between checks, so a callback posted there can set
        // version.
        waitFor { version != null }
        assertEquals("v1.2", version)
        server.files[pool + "bundle.txt"] = "<html>".toByteArray()
        version = null
        DownloadUtils.fetchPwaVersion { version = it }
        waitFor { version != null }
        // A body that is not a version is expected to give an empty string, not null.
        assertEquals("", version)
    }

    @Test
    fun storeInstallFetchesNothing() = LocalServer().use { server ->
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        DownloadUtils.fetchPwaVersion { }
        // Nothing comes back to wait on, so a fixed pause lets any request reach the server before
        // the list is checked.
        Thread.sleep(300)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun downloadsExtractsAndPrunesPool() = LocalServer().use { server ->
        val bytes = ByteArrayOutputStream()
        TarArchiveOutputStream(GzipCompressorOutputStream(bytes)).use { tar ->
            for ((name, body) in listOf("img/a.png" to "png", "readme.txt" to "text")) {
                // The size must be set before the bytes are written, since the tar header carries
                // it.
                tar.putArchiveEntry(TarArchiveEntry(name).apply { size = body.length.toLong() })
                tar.write(body.toByteArray())
                tar.closeArchiveEntry()
            }
        }
        server.files[pool + "v1.2.tar.gz"] = bytes.toByteArray()
        val fc = File(Environment.getExternalStorageDirectory(), "FC")
        File(fc, "v1.1").mkdirs()

        // An empty version is expected to fetch nothing: the request list checked below holds only
        // the v1.2 archive.
        DownloadUtils.downloadPwaPool("")
        DownloadUtils.downloadPwaPool("v1.2")
        // The .png entry is expected back with '_' appended to its name, and the old v1.1 folder
        // gone.
        waitFor { File(fc, "v1.2/img/a.png_").exists() && !File(fc, "v1.1").exists() }
        assertEquals("v1.2", SharedHelper.getPwaVersion())
        assertEquals("text", File(fc, "v1.2/readme.txt").readText())
        assertFalse(File(fc, "v1.2.tar.gz").exists())
        assertEquals(listOf(pool + "v1.2.tar.gz"), server.requests)

        // With v1.2 saved, the same version is expected to make no second request.
        DownloadUtils.downloadPwaPool("v1.2")
        Thread.sleep(300)
        assertEquals(1, server.requests.size)
    }
}
