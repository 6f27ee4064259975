package com.torbedex.app.utils

import android.os.SystemClock
import android.view.View

/**
 * Drops a click that comes within intervalMillis of the last one it let through.
 */
class DebouncingOnClickListener(
    private val intervalMillis: Long,
    private val doClick: (View) -> Unit,
) : View.OnClickListener {
    private var lastClickTime = -intervalMillis

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < intervalMillis) {
            return
        }
        lastClickTime = now
        doClick(v)
    }
}
