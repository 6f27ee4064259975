package com.torbedex.app.tool

import android.os.Build
import com.torbedex.app.utils.AppUtils

object AppTool {
    /**
     * A store install on Android 11 and later uses scoped storage and asks for no storage
     * permission.
     */
    fun isUseScopedStorage(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AppUtils.isStoreVersion()
    }
}
