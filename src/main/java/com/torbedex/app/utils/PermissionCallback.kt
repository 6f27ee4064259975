/*
 * Receives the outcome of a permission request as a single true or false.
 */
package com.torbedex.app.utils

interface PermissionCallback {
    fun onPermission(isGranted: Boolean)
}
