/*
 * Checks SharedHelper's stored account and channels, Config's defaults and the helpers in
 * Expand.kt on Robolectric. Some assertions rely on what an earlier line in the same test saved.
 */
package com.torbedex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.jetthai.library.model.AccountBean
import com.jetthai.library.model.ConfigBean
import com.torbedex.app.common.applyBaseUrl
import com.torbedex.app.common.buildTokenUrl
import com.torbedex.app.common.bytesToGb
import com.torbedex.app.common.isCookieManagerAvailable
import com.torbedex.app.common.isHttpsUrl
import com.torbedex.app.common.isMeaningfulText
import com.torbedex.app.common.openExternalLink
import com.torbedex.app.common.setOnDebouncedClickListener
import com.torbedex.app.common.toJsonObjectOrNull
import com.torbedex.app.constants.Config
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.model.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun accountIsSavedAsBeanAndReadBackAsAccount() {
        SharedHelper.saveAccount(AccountBean("player", "secret"))
        // Equal because Account is a data class compared field by field.
        assertEquals(Account("player", "secret"), SharedHelper.getAccount())
        // Saving null is expected to leave the stored account as it was.
        SharedHelper.saveAccount(null)
        assertEquals("player", SharedHelper.getAccount()?.account)
        // Clearing the stored JSON is what removes it.
        SharedHelper.saveAccountJson(null)
        assertNull(SharedHelper.getAccount())
    }

    @Test
    fun channelsReadDefaultsUntilSaved() {
        assertEquals("official", SharedHelper.getChannel())
        assertEquals("pwa", SharedHelper.getSubChannel())
        // The raw getters show that nothing is stored; the plain ones fill in defaults.
        assertNull(SharedHelper.getRawChannel())
        assertNull(SharedHelper.getRawSubChannel())
        SharedHelper.saveChannel("ads", "apk")
        assertEquals("ads", SharedHelper.getRawChannel())
        // Once saved, the stored subchannel replaces the default.
        assertEquals("apk", SharedHelper.getSubChannel())
    }

    @Test
    fun configFallsBackToDefaults() {
        Config.setBaseUrl("")
        assertEquals("https://play.example", Config.getBaseUrl())
        Config.setLineOaId("@oa")
        // An empty id falls back to the one set with setLineOaId; a non-empty id is used as given.
        assertEquals("line://oaMessage/@oa/?", Config.buildLineUrl(""))
        assertEquals("line://oaMessage/@me/?", Config.buildLineUrl("@me"))
    }

    @Test
    fun baseUrlComesFromServerConfig() {
        ConfigBean(ConfigBean.Urls("https://web.example/", "https://pwa.example")).applyBaseUrl()
        assertEquals("https://web.example", Config.getBaseUrl())
        ConfigBean(ConfigBean.Urls("", "https://pwa.example/")).applyBaseUrl()
        assertEquals("https://pwa.example", Config.getBaseUrl())
        // With no urls, applyBaseUrl returns at once, so the base URL from the line before is
        // kept.
        ConfigBean().applyBaseUrl()
        assertEquals("https://pwa.example", Config.getBaseUrl())
        ConfigBean(ConfigBean.Urls(null, null)).applyBaseUrl()
        assertEquals("https://play.example/?x=t", buildTokenUrl("t"))
    }

    @Test
    fun helpers() {
        assertNull(buildTokenUrl(null))
        assertTrue(isHttpsUrl("https://a.example/x"))
        assertFalse(isHttpsUrl("http://a.example/x"))
        assertFalse(isMeaningfulText("undefined") || isMeaningfulText("null") || isMeaningfulText(""))
        assertTrue(isMeaningfulText("ok"))
        assertEquals(1, "{\"a\":1}".toJsonObjectOrNull()?.getInt("a"))
        assertNull("not json".toJsonObjectOrNull())
        assertEquals(1L, bytesToGb(1610612736L))
        assertEquals(0L, bytesToGb(null))
        // Robolectric provides a CookieManager, so getInstance does not throw.
        assertTrue(isCookieManagerAvailable())
    }

    @Test
    fun debouncedClickDropsQuickRepeats() {
        var clicks = 0
        val view = View(RuntimeEnvironment.getApplication())
        view.setOnDebouncedClickListener { clicks++ }
        // The first click passes: lastClickTime starts at -200, so any clock time of 0 or more is
        // at least 200 ms later.
        view.performClick()
        // Robolectric's clock does not move by itself, so this click has the same time and is
        // dropped.
        view.performClick()
        assertEquals(1, clicks)
        // Idling the looper for 250 ms moves SystemClock past the 200 ms interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun externalLinkOpensViewerOrToasts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.openExternalLink("https://site.example/page")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://site.example/page"), intent.data)
        // Makes startActivity throw ActivityNotFoundException when no activity resolves the
        // intent, so the unknown scheme ends in the toast.
        shadowOf(activity.application).checkActivities(true)
        activity.openExternalLink("unknown://link")
        assertEquals("No application that can handle this link found", ShadowToast.getTextOfLatestToast())
    }
}
