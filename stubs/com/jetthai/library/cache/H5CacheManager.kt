// Stand-in for the jetthai library's H5CacheManager: the image names of the web cache.
package com.jetthai.library.cache

object H5CacheManager {
    fun getExtensionArray(): Array<String> = arrayOf(".png", ".jpg", ".jpeg", ".gif", ".webp")

    /** Appends '_', so that the gallery skips the file. */
    fun replaceImageExtensionName(name: String): String = name + "_"
}
