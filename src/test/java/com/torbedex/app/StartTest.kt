/*
 * Checks that Robolectric, reading the manifest, creates BaseApplication as the app and that its
 * onCreate has set both companion fields before the test runs; the string lookup shows resources
 * resolve through that instance.
 */
package com.torbedex.app

import com.th1games.fc.R
import com.torbedex.app.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun manifestStartsBaseApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, BaseApplication.instance)
        assertSame(app, BaseApplication.context)
        assertEquals("Download failed", BaseApplication.instance.getString(R.string.download_faild))
    }
}
