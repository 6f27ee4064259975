// Stand-in for okhttputils' callbacks: the body as a file or as text.
package com.zhy.http.okhttp.callback

import okhttp3.Call
import okhttp3.Response
import java.io.File

abstract class Callback<T> {
    /** Runs on OkHttp's thread; the result reaches onResponse on the main thread. */
    abstract fun parseNetworkResponse(response: Response): T

    abstract fun onError(call: Call?, e: Exception?, id: Int)

    abstract fun onResponse(response: T, id: Int)
}

/** Writes the body to destDir/destName. */
abstract class FileCallBack(private val destDir: String, private val destName: String) : Callback<File>() {
    override fun parseNetworkResponse(response: Response): File {
        val file = File(destDir, destName)
        file.parentFile?.mkdirs()
        file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        return file
    }
}

abstract class StringCallback : Callback<String?>() {
    override fun parseNetworkResponse(response: Response): String? = response.body?.string()
}
