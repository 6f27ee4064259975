/*
 * Unpacks a gzip-compressed tar file, reading its entries in order and writing each one below
 * destDir.
 */
package com.torbedex.app.utils

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.File

object CompressUtils {
    /**
     * Extracts a .tar.gz archive into destDir, making folders as needed.
     */
    fun decompress(archive: File, destDir: String) {
        TarArchiveInputStream(GzipCompressorInputStream(archive.inputStream().buffered())).use { tar ->
            var entry = tar.nextEntry
            while (entry != null) {
                val target = File(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parents are made here too, since an archive need not carry directory entries
                    // before its files.
                    target.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry, so each file gets only its own
                    // bytes; an existing file is overwritten.
                    target.outputStream().use { tar.copyTo(it) }
                }
                entry = tar.nextEntry
            }
        }
    }
}
