// Stand-in for XXPermissions: asks the OS for runtime permissions and all-files access.
package com.hjq.permissions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.provider.Settings

class XXPermissions private constructor(private val context: Context) {
    private val permissions = mutableListOf<String>()

    companion object {
        fun with(context: Context) = XXPermissions(context)

        fun isGranted(context: Context, vararg permissions: String): Boolean = permissions.all {
            if (it == Permission.MANAGE_EXTERNAL_STORAGE) {
                Environment.isExternalStorageManager()
            } else {
                context.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
            }
        }

        /** Opens this app's settings screen, or its all-files-access one. */
        fun startPermissionActivity(context: Context, permissions: List<String>) {
            val action = if (Permission.MANAGE_EXTERNAL_STORAGE in permissions) {
                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
            } else {
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            }
            context.startActivity(
                Intent(action, Uri.parse("package:" + context.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    fun permission(vararg permissions: String) = apply { this.permissions += permissions }

    fun permission(vararg groups: Array<String>) = apply { groups.forEach { permissions += it } }

    /**
     * Asks the OS from the context's activity for what is missing, and reports when that activity
     * comes back to the front.
     */
    fun request(callback: OnPermissionCallback) {
        if (isGranted(context, *permissions.toTypedArray())) {
            callback.onGranted(permissions, true)
            return
        }
        var found = context
        while (found !is Activity && found is ContextWrapper) found = found.baseContext
        val activity = found as? Activity ?: throw IllegalArgumentException("The context must belong to an activity")
        // This stub takes the outcome at the activity's next resume, whatever brought it back;
        // XXPermissions itself reports from the result of its own permission request.
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(resumed: Activity) {
                if (resumed !== activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
                val (granted, denied) = permissions.partition { isGranted(activity, it) }
                if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
                if (denied.isNotEmpty()) {
                    callback.onDenied(denied.toMutableList(), denied.none { activity.shouldShowRequestPermissionRationale(it) })
                }
            }

            override fun onActivityCreated(created: Activity, state: Bundle?) {}
            override fun onActivityStarted(started: Activity) {}
            override fun onActivityPaused(paused: Activity) {}
            override fun onActivityStopped(stopped: Activity) {}
            override fun onActivitySaveInstanceState(saved: Activity, state: Bundle) {}
            override fun onActivityDestroyed(destroyed: Activity) {}
        })
        val runtime = permissions.filter { it != Permission.MANAGE_EXTERNAL_STORAGE && !isGranted(activity, it) }
        if (runtime.isNotEmpty()) activity.requestPermissions(runtime.toTypedArray(), 1024)
        if (Permission.MANAGE_EXTERNAL_STORAGE in permissions && !Environment.isExternalStorageManager()) {
            startPermissionActivity(activity, permissions)
        }
    }
}
