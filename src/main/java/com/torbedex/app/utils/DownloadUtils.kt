/*
 * Downloads a versioned tar.gz resource pool over HTTPS, unpacks it next to the downloaded
 * archive, and keeps only that version on disk. Control runs from downloadPwaPool through the
 * OkHttpUtils file callback into unzipPwaPool. That starts a background thread which decompresses
 * the archive, saves the version in SharedHelper, renames cached images and deletes the other
 * version folders. fetchPwaVersion only reads a version string and hands it to a callback. The
 * version saved in SharedHelper is the shared state: downloadPwaPool skips all work when it
 * already equals the requested version.
 */
package com.torbedex.app.utils

import android.os.Environment
import com.jetthai.library.cache.H5CacheManager
import com.jetthai.library.common.utils.FileUtil
import com.torbedex.app.common.bytesToGb
import com.torbedex.app.common.isHttpsUrl
import com.torbedex.app.helper.SharedHelper
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * 下載類
 */
object DownloadUtils {
    private val TAG = DownloadUtils::class.java.simpleName

    /**
     * True only when external storage has more than 1 free, as measured by bytesToGb.
     * downloadPwaPool refuses to download otherwise.
     */
    private fun hasFreeSpace(): Boolean {
        val bytes: Long = Environment.getExternalStorageDirectory().freeSpace
        val gigabytes = bytesToGb(bytes)
        return gigabytes > 1
    }

    /**
     * Runs on the thread started by unzipPwaPool, and the order of steps matters. The version is
     * saved only after decompression succeeds, so if decompress throws, the stored version stays
     * unchanged and a later downloadPwaPool for the same ver is not skipped. Old folders are
     * removed with the new version as keepVersion, so the folder just unpacked survives.
     */
    private fun unzipAndInstall(file: File, ver: String, response: File) {
        try {
            // Target is <archive's folder>/<ver>/. For example, an archive in .../FC with ver "v5"
            // unpacks to .../FC/v5/.
            val unzipFolder: File =
                File(file.parent + File.separator + ver + File.separator)
            Timber.tag(getTag()).d("unzipFolder - " + unzipFolder.path)
            CompressUtils.decompress(response, unzipFolder.path) // 解壓
            // The archive is removed once unpacked, and the result of the delete is not checked.
            file.delete()
            SharedHelper.setPwaVersion(ver)
            // update
            renameImagesAsync("FC", SharedHelper.getPwaVersion())
            // clear
            removeOldPoolFolders(SharedHelper.getPwaVersion())
            Timber.tag(getTag())
                .d("Unzip Folder = " + unzipFolder.absolutePath + ", " + unzipFolder.exists())
        } catch (e: Exception) {
            Timber.tag(getTag()).e(e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Matches a substring anywhere in the name, not only at the end, against each entry of
     * H5CacheManager's extension array. Returns false when the array is empty.
     */
    private fun isCacheExtension(text: String): Boolean {
        for (item in H5CacheManager.getExtensionArray()) {
            if (text.contains(item)) {
                return true
            }
        }
        return false
    }

    /**
     * Runs on a background thread started by removeOldPoolFolders. Each name is resolved under
     * saveFolderPath, and names that no longer exist are skipped. An exception on one entry is
     * logged without stopping the rest.
     */
    private fun deleteFolders(fileNames: MutableList<String>, saveFolderPath: String) {
        Timber.tag(TAG).d("⭕️ start")
        fileNames.forEach { fileName ->
            Timber.tag(getTag()).d("fileNames - $fileName")
            try {
                val folder = File(saveFolderPath, fileName)
                if (folder.exists()) {
                    Timber.tag(getTag()).d("del fileNames - $fileName , ${folder.path}")
                    // deleteRecursively reports failure through its return value, which is not
                    // checked here.
                    folder.deleteRecursively()
                }
            } catch (e: IOException) {
                Timber.tag(getTag()).d("IOException: $e")
            } catch (e: Exception) {
                Timber.tag(getTag()).d("Exception: $e")
            }
        }
        Timber.tag(getTag()).d("✅ clear finished")
    }

    /**
     * Works on FileUtil.getAppDir("<site>/<version>") in a new thread, so the caller does not wait
     * for the renaming.
     */
    private fun renameImagesAsync(site: String, version: String) {
        val dir = FileUtil.getAppDir("$site/$version")
        Thread { renameImages(dir) }.start()
    }

    private fun renameImages(folderPath: String) {
        val folder = File(folderPath)
        // walk() descends into every subfolder, and only regular files are considered.
        val fileSequence = folder.walk()
        fileSequence.filter { it.isFile }
            .forEach {
                try {
                    // A name already ending in '_' is left alone. Otherwise the new name, in the
                    // same folder, comes from H5CacheManager.replaceImageExtensionName.
                    if (isCacheExtension(it.name) && it.name.last() != '_') {
                        Timber.tag(getTag()).d("updateImageName  - ${it.name} , ${it.path} ${it.parent}")
                        val f = File(it.parent, H5CacheManager.replaceImageExtensionName(it.name))
                        // A false result from renameTo is only logged, and the loop goes on.
                        val result: Boolean = it.renameTo(f)
                        Timber.tag(getTag())
                            .d("updateImageName ✅ success:$result - ${f.name} , ${f.path}")
                    } else {
                        Timber.tag(getTag()).d("updateImageName ❌ - ${it.name} , ${it.path}")
                    }
                } catch (e: IOException) {
                    Timber.tag(getTag()).d("IOException: $e")
                } catch (e: Exception) {
                    Timber.tag(getTag()).d("Exception: $e")
                }
            }
        Timber.tag(getTag()).d("✅ rename finished")
    }

    /**
     * Starts a new thread on every call, so two calls can unpack at the same time.
     */
    fun unzipPwaPool(response: File, ver: String) {
        val file = File(response.path)
        Timber.tag(TAG).d("file:${file.name} , ${file.exists()} ")
        Thread {
            unzipAndInstall(file, ver, response)
        }.start()
    }

    /**
     * Returns without doing anything when ver is null or empty, when the URL fails isHttpsUrl, or
     * when ver equals the saved version.
     */
    fun downloadPwaPool(ver: String?) {
        if (ver.isNullOrEmpty()) {
            return
        }
        val url =
            "https://assets.example/site_resources/FC/pool/${ver}.tar.gz"

        if (!isHttpsUrl(url)) {
            return
        }

        if (SharedHelper.getPwaVersion() == ver) {
            Timber.tag(TAG).d("不下載pwa壓縮檔")
            return
        }

        if (!hasFreeSpace()) {
            // keepVersion "" equals no name, so every version entry is deleted when space is
            // short, and nothing is downloaded.
            removeOldPoolFolders("")
            Timber.tag(TAG).d("容量不足，不下載pwa壓縮檔")
            return
        }


        Timber.tag(TAG).d("下載pwa資源包 - $url")
        try {
            OkHttpUtils.get()
                .url(url)
                .build()
                .execute(object : FileCallBack(FileUtil.getAppDir("FC"), FileUtil.getFileName(url)) {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        Timber.tag(getTag()).e(e.toString())
                    }

                    override fun onResponse(response: File, id: Int) {
                        unzipPwaPool(response, ver)
                    }
                })
        } catch (e: Exception) {
            Timber.tag(TAG).e(e.toString())
        }
    }

    /**
     * Skipped entirely for store builds. A body starting with 'v' is passed on with every "\n"
     * removed, so "v12\n" becomes "v12". Any other body, including an empty or null one, yields
     * "", which downloadPwaPool treats as nothing to do. On a network error the callback is never
     * called.
     */
    fun fetchPwaVersion(callback: (String) -> Unit) {
        if (AppUtils.isStoreVersion()) return
        val url = "https://assets.example/site_resources/FC/pool/bundle.txt"
        if (!isHttpsUrl(url)) {
            return
        }
        try {
            OkHttpUtils.get()
                .url(url)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        Timber.tag(getTag()).e(e.toString())

                    }

                    override fun onResponse(response: String?, id: Int) {
                        Timber.tag(getTag()).e(response.toString())
                        val version = if (response?.firstOrNull()?.toString() == "v") {
                            response.replace("\n", "")
                        } else {
                            null
                        }
                        callback(version ?: "")
                    }

                })
        } catch (e: Exception) {
            Timber.tag(TAG).e(e.toString())
        }
    }

    /**
     * Collects names on the calling thread and deletes them on a new thread. For example, with
     * children "v3", "v4" and "img" and keepVersion "v4", only "v3" is deleted.
     */
    fun removeOldPoolFolders(keepVersion: String) {
        val site = "FC"
        val fileNames: MutableList<String> = mutableListOf()
        val path = FileUtil.getAppDir(site)
        val root = File(path)
        // maxDepth(1) limits the walk to the directory itself and its direct children, files as
        // well as folders.
        root.walk()
            .maxDepth(1)
            .filter {
                // The anchored pattern requires the name to start with 'v' followed by a digit.
                // contains only needs that prefix to match, so "v1.tar.gz" qualifies as well.
                it.name.contains(Regex("^v[0-9]")) && (it.name != keepVersion)
            }
            .forEach { fileNames.add(it.name) }
        Thread {
            deleteFolders(fileNames, path)
        }.start()

    }

    /**
     * Public accessor so the anonymous callbacks can log under the same tag as the object.
     */
    fun getTag(): String {
        return TAG
    }

}
