/*
 * Fills both lateinit companion fields with the app in onCreate, so reading either earlier throws,
 * then plants Timber's debug tree and sets up UpdateApp.
 */
package com.torbedex.app.base

import android.app.Application
import android.content.Context
import com.torbedex.app.common.utils.UpdateApp
import timber.log.Timber

class BaseApplication : Application() {

    companion object {
        lateinit var instance: BaseApplication
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = this
        Timber.plant(Timber.DebugTree())
        UpdateApp.initUpdater(this)
    }
}
