/*
 * Decides which storage permission the app needs and checks or requests it through XXPermissions.
 * It also requests the camera permission, reporting the result to a PermissionCallback. The
 * storage choice is the same in the static checkPermission and the instance permissions field.
 * Scoped storage needs nothing, MANAGE_EXTERNAL_STORAGE applies when both device and target SDK
 * are at least Android 11, and the storage group applies otherwise. The instance form is a lazily
 * created singleton that keeps the context it was built with, and its requestPermission only logs
 * the outcome.
 */
package com.torbedex.app.utils

import android.content.Context
import android.os.Build
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.torbedex.app.tool.AppTool

/**
 * The context is kept for the instance's whole lifetime and used for both checks and requests.
 */
class PermissionUtil private constructor(
    private val context: Context,
) {

    companion object {
        /**
         * Null until getOrCreateInstance or setInstance stores an instance.
         */
        private var instance: PermissionUtil? = null

        /**
         * 檢查權限是否以取得
         */
        fun checkPermission(context: Context): Boolean {
            // An empty list counts as granted, so scoped-storage builds always return true. For
            // example, a device on API 30 with target SDK 29 falls to the storage group, because
            // both conditions must hold for MANAGE_EXTERNAL_STORAGE.
            val permissions = if (AppTool.isUseScopedStorage()) {
                System.out.println("XXXX Android 11 , store version!!")
                arrayOf<String>()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R) {
                    System.out.println("XXXX Android 11 , apk version!!")
                    arrayOf(Permission.MANAGE_EXTERNAL_STORAGE)
                } else {
                    System.out.println("XXXX Android 11 以下版本")
                    Permission.Group.STORAGE
                }
            }
            if (permissions.isEmpty()) {
                return true
            }
            val isGranted = XXPermissions.isGranted(context, *permissions)
            System.out.println("XXXX checkPermission, isGranted = $isGranted")
            return isGranted
        }

        /**
         * 請求相機權限
         */
        fun requestCameraPermission(context: Context, callback: PermissionCallback) {
            // The callback receives `all`, so a partial grant is reported as false.
            val permissions = arrayOf(Permission.CAMERA)
            XXPermissions.with(context).permission(permissions).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        System.out.println("XXXX camera獲取權限成功")
                    } else {
                        System.out.println("XXXX camera獲取部分權限成功")
                    }
                    callback.onPermission(all)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        System.out.println("XXXX camera被永久拒絕授權，需手動授予權限")
                        // On permanent denial the permission settings page is opened. The callback
                        // still gets false right away, before the user returns.
                        XXPermissions.startPermissionActivity(context, permissions)
                    } else {
                        System.out.println("XXXX camera獲取權限失敗")
                    }
                    callback.onPermission(false)
                }
            })
        }

        /**
         * Replaces the shared instance. Passing null lets the next getOrCreateInstance build a
         * fresh one with a new context.
         */
        fun setInstance(instance: PermissionUtil?) {
            PermissionUtil.instance = instance
        }

        fun getInstance(): PermissionUtil? {
            return instance
        }

        @JvmStatic
        fun getOrCreateInstance(context: Context): PermissionUtil? {
            if (getInstance() == null) {
                synchronized(PermissionUtil::class.java) {
                    if (getInstance() == null) {
                        setInstance(PermissionUtil(context))
                    }
                }
            }
            return getInstance()
        }
    }

    /**
     * Evaluated once at construction from the constructor's context, so the singleton never
     * re-runs these checks.
     */
    private val permissions: Array<String> = if (AppTool.isUseScopedStorage()) {
        System.out.println("XXXX Android 11 , store version!!")
        arrayOf<String>()
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R) {
            System.out.println("XXXX Android 11 , apk version!!")
            arrayOf(Permission.MANAGE_EXTERNAL_STORAGE)
        } else {
            System.out.println("XXXX Android 11 以下版本")
            Permission.Group.STORAGE
        }
    }

    /**
     * Follows the same rule as checkPermission: an empty list means granted.
     */
    private fun isPermissionGranted(): Boolean {
        if (permissions.isEmpty()) {
            return true
        }
        val isGranted = XXPermissions.isGranted(context, *permissions)
        System.out.println("XXXX checkPermission, isGranted = $isGranted")
        return isGranted
    }

    /**
     * Does nothing if the permission is already granted. Otherwise it asks for the storage
     * permissions and only logs the result, reporting nothing to the caller. On permanent denial
     * it opens the settings page.
     */
    fun requestPermission() {
        if (isPermissionGranted()) {
            return
        }
        if (permissions.isNotEmpty()) {
            XXPermissions.with(context).permission(*permissions).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        System.out.println("XXXX 獲取storage read/write權限成功")
                    } else {
                        System.out.println("XXXX 獲取部分權限成功")
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        System.out.println("XXXX 被永久拒絕授權，需手動授予權限")
                        XXPermissions.startPermissionActivity(context, permissions)
                    } else {
                        System.out.println("XXXX 獲取權限失敗")
                    }
                }
            })
        }
    }
}
