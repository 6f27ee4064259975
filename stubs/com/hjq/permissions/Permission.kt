// Stand-in for XXPermissions' Permission: the permission names the app asks for.
package com.hjq.permissions

object Permission {
    const val CAMERA = "android.permission.CAMERA"
    const val MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"

    object Group {
        val STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
        )
    }
}
