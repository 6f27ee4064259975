package com.torbedex.app.model

/**
 * The saved login as SharedHelper reads it back; its fields match AccountBean's by name.
 */
data class Account(
    val account: String? = null,
    val password: String? = null,
)
