// Stand-in for XXPermissions' OnPermissionCallback: the outcome of a request.
package com.hjq.permissions

interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** never is true when the OS will not ask again. */
    fun onDenied(permissions: MutableList<String>, never: Boolean)
}
