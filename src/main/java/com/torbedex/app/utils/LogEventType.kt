package com.torbedex.app.utils

/**
 * Kinds of logged events; each comment names its trigger.
 */
enum class LogEventType {
    load_error, // H5 頁面錯誤
    share_dialog, // 分享圖示
    ssl_certificate_error, // SSL 錯誤
}
