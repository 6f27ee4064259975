/*
 * Gathers small extension and helper functions for contexts, views, configuration, JSON and URLs.
 * applyBaseUrl sets Config's base URL, and buildTokenUrl reads it, so the base should be applied
 * before token URLs are built.
 */
package com.torbedex.app.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast
import com.jetthai.library.model.ConfigBean
import com.torbedex.app.constants.Config
import com.torbedex.app.utils.DebouncingOnClickListener
import org.json.JSONObject

/**
 * Below API 23 this returns the application context; from API 23 on it returns the receiver
 * itself.
 */
fun Context.toApplicationContext(): Context = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) applicationContext else this

fun View.setOnDebouncedClickListener(intervalMillis: Long = 200, doClick: (View) -> Unit) =
    setOnClickListener(
        DebouncingOnClickListener(
            intervalMillis,
            doClick
        )
    )

fun Context.openExternalLink(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (ex: ActivityNotFoundException) {
        Toast.makeText(this, "No application that can handle this link found", Toast.LENGTH_SHORT).show()
    }
}

// Prefers the app webview URL, then the PWA URL, then the default host; a trailing slash is dropped.
fun ConfigBean.applyBaseUrl() {
    val urls = urls ?: return
    val raw = urls.appWebview?.takeIf { it.isNotEmpty() }
        ?: urls.pwa
        ?: "https://play.example"
    Config.setBaseUrl(raw.replaceFirst(Regex("/$"), ""))
}

fun String.toJsonObjectOrNull(): JSONObject? = try {
    JSONObject(this)
} catch (_: Exception) {
    null
}

fun bytesToGb(bytes: Long?): Long {
    if (bytes == null) return 0L
    // Integer division truncates, so 1.5 GiB gives 1, and anything under 1 GiB gives 0.
    return bytes / (1024L * 1024L * 1024L)
}

fun isMeaningfulText(text: String): Boolean {
    return text.isNotEmpty() && text != "undefined" && text != "null"
}

fun buildTokenUrl(token: String?): String? {
    val safeToken = token ?: return null
    return "${Config.getBaseUrl()}/?x=$safeToken"
}

fun isHttpsUrl(url: String): Boolean = Regex("https://(.*?)/").containsMatchIn(url)

fun Context.showToast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun isCookieManagerAvailable(): Boolean {
    return try {
        CookieManager.getInstance()
        true
    } catch (_: Exception) {
        false
    }
}
