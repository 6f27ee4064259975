/*
 * Checks PermissionUtil's storage and camera flows on Robolectric, where all-files access is set
 * through the app-ops shadow and each OS request or settings screen shows up as a started activity
 * whose action the tests read back. The camera flow goes through the XXPermissions stub, which
 * reports only once the asking activity resumes.
 */
package com.torbedex.app

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Process
import android.provider.Settings
import com.torbedex.app.utils.PermissionCallback
import com.torbedex.app.utils.PermissionUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * Activity.requestPermissions starts an activity with this action, so it marks an OS permission
 * request.
 */
private const val REQUEST = PackageManager.ACTION_REQUEST_PERMISSIONS

@RunWith(RobolectricTestRunner::class)
class PermissionUtilTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private val app = shadowOf(activity.application)

    init {
        // JUnit makes a new instance per test, so this runs before each one: a volume is added,
        // PermissionUtil's stored instance is cleared and all-files access starts refused.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        PermissionUtil.setInstance(null)
        allFilesAccess(false)
    }

    private fun allFilesAccess(allowed: Boolean) = shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED,
    )

    /**
     * nextStartedActivity removes what it returns, so each call reads only the activities started
     * since the last one.
     */
    private fun startedActions() = generateSequence { shadowOf(activity).nextStartedActivity?.action }.toList()

    @Test
    fun checkPermissionFollowsAllFilesAccess() {
        assertFalse(PermissionUtil.checkPermission(activity))
        allFilesAccess(true)
        assertTrue(PermissionUtil.checkPermission(activity))
        allFilesAccess(false)
        // A store install counts as granted even with all-files access refused.
        activity.packageManager.setInstallerPackageName(activity.packageName, "com.android.vending")
        assertTrue(PermissionUtil.checkPermission(activity))
    }

    @Test
    fun requestPermissionOpensAllFilesAccessOnlyWhenMissing() {
        PermissionUtil.getOrCreateInstance(activity)?.requestPermission()
        assertEquals(listOf(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION), startedActions())
        allFilesAccess(true)
        PermissionUtil.getOrCreateInstance(activity)?.requestPermission()
        assertEquals(emptyList<String>(), startedActions())
    }

    /** Asks for the camera from a new activity; answer plays the user before it comes back. */
    private fun requestCamera(answer: () -> Unit): Pair<Boolean?, List<String>> {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        var granted: Boolean? = null
        PermissionUtil.requestCameraPermission(controller.get(), object : PermissionCallback {
            override fun onPermission(isGranted: Boolean) {
                granted = isGranted
            }
        })
        answer()
        // Bringing the activity back to the front is what makes the stub report the outcome.
        controller.pause().resume()
        // Newest first.
        return granted to generateSequence { shadowOf(controller.get()).nextStartedActivity?.action }.toList()
    }

    @Test
    fun cameraRequestReportsGrantAndDenial() {
        assertEquals(true to listOf(REQUEST), requestCamera { app.grantPermissions(Manifest.permission.CAMERA) })
        // Camera stays denied from here on, and the rationale flag decides never: true gives never
        // false and only the OS request, while false gives never true and opens the app's settings
        // screen as well.
        app.denyPermissions(Manifest.permission.CAMERA)
        val rationale = shadowOf(activity.packageManager)
        assertEquals(false to listOf(REQUEST), requestCamera {
            rationale.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        })
        assertEquals(false to listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, REQUEST), requestCamera {
            rationale.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        })
    }
}
