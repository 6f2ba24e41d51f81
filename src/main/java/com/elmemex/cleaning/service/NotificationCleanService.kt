/*
 * Exposes the connected listener through a static field, so callers can test it for null to know
 * whether access is currently granted.
 */
package com.elmemex.cleaning.service

import android.service.notification.NotificationListenerService

/** Reads and clears the notifications of other apps, once the user gave it access. */
class NotificationCleanService : NotificationListenerService() {
    override fun onListenerConnected() {
        super.onListenerConnected()
        instance = this
    }

    override fun onListenerDisconnected() {
        instance = null
        super.onListenerDisconnected()
    }

    companion object {
        var instance: NotificationCleanService? = null
    }
}
