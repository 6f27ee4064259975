// Stand-in for the jetthai library's FileUtil: the app's folders on external storage.
package com.jetthai.library.common.utils

import android.os.Environment
import java.io.File

object FileUtil {
    /** The path of folder name under the external storage root, made if missing. */
    fun getAppDir(name: String): String =
        File(Environment.getExternalStorageDirectory(), name).apply { mkdirs() }.path

    fun getFileName(url: String): String = url.substringAfterLast('/')
}
