/*
 * An immutable name/value string pair, compared by value.
 */
package com.torbedex.app.utils

data class LogEventData(
    val putName: String,
    val putValue: String,
)
