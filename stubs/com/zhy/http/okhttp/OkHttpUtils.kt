// Stand-in for okhttputils: asynchronous GETs over OkHttp, answered on the main thread.
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.callback.Callback
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object OkHttpUtils {
    /** The client every request goes through; a test or run may replace it. */
    var client = OkHttpClient()

    fun get() = GetBuilder()

    class GetBuilder {
        private var url = ""

        fun url(url: String) = apply { this.url = url }

        fun build() = RequestCall(Request.Builder().url(url).build())
    }

    class RequestCall(private val request: Request) {
        /**
         * This stub calls only onResponse or onError, always with id 0; okhttputils also calls the
         * callback's onBefore and onAfter and passes the id set on the request.
         */
        fun <T> execute(callback: Callback<T>) {
            val main = Handler(Looper.getMainLooper())
            client.newCall(request).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    main.post { callback.onError(call, e, 0) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val result = response.use {
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for ${request.url}")
                            callback.parseNetworkResponse(it)
                        }
                        main.post { callback.onResponse(result, 0) }
                    } catch (e: Exception) {
                        main.post { callback.onError(call, e, 0) }
                    }
                }
            })
        }
    }
}
