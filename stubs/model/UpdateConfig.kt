// Stand-in for UpdateAppUtils' UpdateConfig: how the update behaves.
package model

class UpdateConfig {
    /** A forced update can't be cancelled. */
    var force = false
    var showNotification = true
}
