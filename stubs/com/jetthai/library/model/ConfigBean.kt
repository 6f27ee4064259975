// Stand-in for the jetthai library's ConfigBean: the server's config as Gson reads it.
package com.jetthai.library.model

class ConfigBean(
    val urls: Urls? = null,
    val version: Version? = null,
) {
    class Urls(val appWebview: String? = null, val pwa: String? = null)

    class Version(val android: String? = null)
}
