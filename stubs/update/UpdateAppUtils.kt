// Stand-in for UpdateAppUtils: an update prompt that downloads the APK and hands it to the installer.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import model.UiConfig
import model.UpdateConfig
import okhttp3.Call
import java.io.File

/**
 * Registers with the application in init to track the resumed activity, gathers the URL, texts and
 * configs through chained setters, and on update shows a dialog on that activity, doing nothing if
 * none is resumed, so init must come first; the button downloads the APK to the cache directory as
 * update.apk and opens it with ACTION_VIEW, and force makes the dialog non-cancelable.
 */
object UpdateAppUtils : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    private var frontActivity: Activity? = null
    private var apkUrl = ""
    private var title = ""
    private var content = ""
    private var updateConfig = UpdateConfig()
    private var uiConfig = UiConfig()

    /** Keeps the application and follows its activities, so that it knows the one in front. */
    fun init(context: Context) {
        application?.unregisterActivityLifecycleCallbacks(this)
        application = context.applicationContext as Application
        application?.registerActivityLifecycleCallbacks(this)
    }

    fun getInstance() = this

    fun apkUrl(apkUrl: String) = apply { this.apkUrl = apkUrl }

    fun updateTitle(title: String) = apply { this.title = title }

    fun updateContent(content: String) = apply { this.content = content }

    fun updateConfig(config: UpdateConfig) = apply { updateConfig = config }

    fun uiConfig(config: UiConfig) = apply { uiConfig = config }

    /** Shows the prompt on the activity in front; nothing when there is none. */
    fun update() {
        val activity = frontActivity ?: return
        val ui = uiConfig
        val url = apkUrl
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(ImageView(activity).apply { setImageResource(ui.updateLogoImgRes) })
        layout.addView(TextView(activity).apply {
            text = title
            textSize = ui.titleTextSize
            setTextColor(ui.titleTextColor)
        })
        layout.addView(TextView(activity).apply {
            text = content
            setTextColor(ui.contentTextColor)
        })
        val button = Button(activity).apply {
            text = ui.updateBtnText
            setBackgroundResource(ui.updateBtnBgRes)
        }
        layout.addView(button)
        button.setOnClickListener {
            Toast.makeText(activity, ui.downloadingToastText, Toast.LENGTH_SHORT).show()
            button.text = ui.downloadingBtnText
            button.isEnabled = false
            OkHttpUtils.get().url(url).build().execute(object : FileCallBack(activity.cacheDir.path, "update.apk") {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    button.text = ui.downloadFailText
                    button.isEnabled = true
                }

                override fun onResponse(response: File, id: Int) {
                    button.text = ui.updateBtnText
                    button.isEnabled = true
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive")
                    )
                }
            })
        }
        AlertDialog.Builder(activity).setView(layout).setCancelable(!updateConfig.force).show()
    }

    override fun onActivityResumed(activity: Activity) {
        frontActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (frontActivity === activity) frontActivity = null
    }

    override fun onActivityCreated(activity: Activity, state: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
