/*
 * Lets tests run network code against canned answers: a JDK HttpServer on a loopback port serves
 * from files and logs each path, and init swaps OkHttpUtils' shared client for one that rewrites
 * every request to that server over plain HTTP.
 */
package com.torbedex.app

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Serves files by path on 127.0.0.1 (others answer 404) and sends OkHttpUtils' requests to it. */
class LocalServer(val files: MutableMap<String, ByteArray> = mutableMapOf()) : AutoCloseable {
    val requests = mutableListOf<String>()
    /**
     * Port 0 lets the OS pick a free port, which the interceptor reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val body = files[exchange.requestURI.path]
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    init {
        OkHttpUtils.client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port)
            chain.proceed(chain.request().newBuilder().url(url.build()).build())
        }.build()
    }

    override fun close() = server.stop(0)
}

/** Runs the main looper until condition holds, for at most ten seconds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // Checked once more so that a timeout fails the test instead of returning quietly.
    assertTrue(condition())
}
