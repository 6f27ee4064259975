/*
 * Checks UpdateApp's prompt and download flow on Robolectric: checkUpdate shows a dialog only for
 * a newer version, and its button downloads the APK from LocalServer and hands it to the
 * installer. The dialog is found through ShadowAlertDialog and searched view by view, without
 * layout ids.
 */
package com.torbedex.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jetthai.library.model.ConfigBean
import com.torbedex.app.common.utils.UpdateApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateAppTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Only the version is set; urls stay null.
     */
    private fun config(android: String?) = ConfigBean(version = ConfigBean.Version(android))

    /**
     * Flattens a view tree depth first, the root before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun newerVersionShowsForcedPrompt() {
        assertTrue(UpdateApp.checkUpdate(activity, config("1.10.0")))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val texts = views(shadowOf(dialog).view).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue("New version 1.10.0" in texts)
        assertTrue("Version 1.10.0 is ready to install." in texts)
        // Not cancelable, so back or a touch outside does not dismiss the prompt.
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun sameOlderOrMissingVersionShowsNothing() {
        for (version in listOf("1.0.0", "0.9.9", null)) {
            assertFalse(UpdateApp.checkUpdate(activity, config(version)))
        }
        assertFalse(UpdateApp.checkUpdate(activity, null))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun buttonDownloadsApkForInstaller() = LocalServer().use { server ->
        UpdateApp.checkUpdate(activity, config("2.0.0"))
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        val button = views(shadowOf(dialog).view).filterIsInstance<Button>().single()
        assertEquals("Update", button.text)
        // Nothing is served yet, so LocalServer answers 404 and the button text is expected to
        // turn to the failure string.
        button.performClick()
        waitFor { button.text == "Download failed" }

        // The APK path is expected to be built from the version, here 2.0.0.
        server.files["/site_resources/FC/apk/FC_v2.0.0_release.apk"] = "apk".toByteArray()
        button.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The data is a file holding the served bytes, so the APK was written to disk before the
        // installer intent was sent.
        assertEquals("apk", File(intent.data!!.path!!).readText())
    }
}
