/*
 * Declares nine bridge action names as enum constants, each named exactly as written.
 */
package com.torbedex.app.common

enum class BridgeName {
    getAuth,
    saveAuth,
    lockPortrait,
    resetAuth,
    clearCache,
    openUrl,
    pushEvents,
    badgeNumber,
    updateAppStorage
}
