/*
 * Runs the app's start-up and several of its helpers once under Robolectric and prints what each
 * gives, as a walk-through that asserts nothing. Robolectric creates BaseApplication before run
 * starts, so its companion fields are already set. The config has to be applied before the base
 * and token URLs are printed, and the external volume has to exist before the storage permission
 * is checked.
 */
package com.torbedex.app

import android.os.Environment
import com.google.gson.Gson
import com.jetthai.library.model.AccountBean
import com.jetthai.library.model.ConfigBean
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.common.applyBaseUrl
import com.torbedex.app.common.buildTokenUrl
import com.torbedex.app.common.utils.UpdateApp
import com.torbedex.app.constants.Config
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.utils.PermissionUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

/** Starts the app on Robolectric and plays the rest of the app's part on sample input. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        println("started: ${BaseApplication.instance.javaClass.name}")
        val json = """{"urls":{"appWebview":"","pwa":"https://pwa.example/"},"version":{"android":"1.2.0"}}"""
        val config = Gson().fromJson(json, ConfigBean::class.java)
        config.applyBaseUrl()
        println("base URL: ${Config.getBaseUrl()}")
        println("token URL: ${buildTokenUrl("abc")}")
        SharedHelper.saveAccount(AccountBean("player1", "secret"))
        println("account: ${SharedHelper.getAccount()}")
        println("channel: ${SharedHelper.getChannel()}/${SharedHelper.getSubChannel()}")
        println("update needed for 1.2.0: ${UpdateApp.checkUpdate(BaseApplication.context, config)}")
        // Robolectric has no external volume until one is added.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        println("storage permission granted: ${PermissionUtil.checkPermission(BaseApplication.context)}")
    }
}
