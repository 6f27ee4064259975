package com.torbedex.app.utils

import com.jetthai.library.model.ConfigBean
import com.torbedex.app.base.BaseApplication

object UpdateUtils {
    /**
     * True when the server's Android version is newer than the installed versionName, comparing
     * dot-separated numbers, so 1.10.0 is newer than 1.9.9. A null or empty version gives false.
     */
    fun needsUpdate(data: ConfigBean): Boolean {
        val latest = data.version?.android
        if (latest.isNullOrEmpty()) {
            return false
        }
        val context = BaseApplication.context
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
        val installedParts = installed.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(latestParts.size, installedParts.size)) {
            val diff = latestParts.getOrElse(i) { 0 } - installedParts.getOrElse(i) { 0 }
            if (diff != 0) {
                return diff > 0
            }
        }
        return false
    }
}
