/*
 * Shows a forced in-app update dialog when the config calls for a newer Android build. checkUpdate
 * asks UpdateUtils whether an update is needed. If so, it passes the config's Android version to
 * showUpdateDialog, which builds the APK URL and hands it to UpdateAppUtils together with the
 * shared dialog and update settings.
 */
package com.torbedex.app.common.utils

import android.content.Context
import android.graphics.Color
import com.jetthai.library.model.ConfigBean
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.utils.UpdateUtils
import com.th1games.fc.R
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

object UpdateApp {
    /**
     * This is built once, on first use of the object, and reads strings through
     * BaseApplication.instance, which must already exist by then.
     */
    private val uiConfig = UiConfig().also {
        it.uiType = "PLENTIFUL"
        it.updateLogoImgRes = R.drawable.login_img_logo_normal
        it.updateBtnBgRes = R.drawable.btn_img_confirm_normal
        it.updateBtnText = BaseApplication.instance.getString(R.string.xupdate_lab_update)
        it.titleTextColor = Color.BLACK
        it.titleTextSize = 18f
        it.contentTextColor = Color.parseColor("#FF505050")
        it.downloadingToastText = BaseApplication.instance.getString(R.string.download)
        it.downloadingBtnText = BaseApplication.instance.getString(R.string.download)
        it.downloadFailText = BaseApplication.instance.getString(R.string.download_faild)
    }

    private val updateConfig = UpdateConfig().also {
        it.force = true
        it.showNotification = false
    }

    /**
     * Null data returns false. The returned flag reports that an update is needed even when
     * showUpdateDialog skips the dialog because the version is missing.
     */
    fun checkUpdate(context: Context, data: ConfigBean?): Boolean {
        data?.let {
            val isUpdateNeeded = UpdateUtils.needsUpdate(data)
            if (isUpdateNeeded) {
                showUpdateDialog(data.version?.android, context)
            }
            return isUpdateNeeded
        } ?: run {
            return false
        }
    }

    fun initUpdater(context: Context) {
        println("UpdateApp, Run as UpdateAppUtils 版本")
        UpdateAppUtils.init(context)
    }

    fun showUpdateDialog(version: String?, context: Context?) {
        if (!version.isNullOrEmpty() && context != null) {
            // The version is placed inside the file name, so "1.2.3" gives a URL ending in
            // FC_v1.2.3_release.apk.
            val apkUrl = "https://storage.example/site_resources/FC/apk/FC_v${version}_release.apk"
            println("apkUrl::${apkUrl}")
            UpdateAppUtils
                    .getInstance()
                    .apkUrl(apkUrl)
                    .updateTitle(String.format(context.getString(R.string.xupdate_lab_update_title), version))
                    .updateContent(String.format(context.getString(R.string.xupdate_lab_ready_update), version))
                    .updateConfig(updateConfig)
                    .uiConfig(uiConfig)
                    .update()
        }
    }
}
