package com.torbedex.app.utils

import com.torbedex.app.base.BaseApplication

object AppUtils {
    /**
     * True when the installed app came from the Play store.
     */
    @Suppress("DEPRECATION")
    fun isStoreVersion(): Boolean {
        val context = BaseApplication.context
        return context.packageManager.getInstallerPackageName(context.packageName) == "com.android.vending"
    }
}
