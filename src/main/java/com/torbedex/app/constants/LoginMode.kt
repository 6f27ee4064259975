/*
 * Pairs each of four login modes with its lowercase string value.
 */
package com.torbedex.app.constants

enum class LoginMode(val mode: String) {
    None("none"),
    Token("token"),
    Zalo("zalo"),
    Facebook("facebook");

    companion object
}
