// Stand-in for the jetthai library's AccountBean: the login that SharedHelper saves.
package com.jetthai.library.model

data class AccountBean(
    val account: String? = null,
    val password: String? = null,
)
