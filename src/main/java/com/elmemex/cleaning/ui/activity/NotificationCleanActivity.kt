/*
 * Lists the notifications other apps have posted, read from NotificationCleanService's instance,
 * and asks that service to cancel them all when the action button is pressed. initView opens the
 * system's notification-listener settings when this package lacks listener access. onResume
 * rebuilds the list every time the screen returns, so coming back from those settings shows the
 * notifications once access is granted. refresh alone fills the count and the rows, and the click
 * handler calls it again after cancelling.
 */
package com.elmemex.cleaning.ui.activity

import android.app.Notification
import android.content.Intent
import android.support.v4.app.NotificationManagerCompat
import android.widget.ArrayAdapter
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.service.NotificationCleanService
import kotlinx.android.synthetic.main.act_list_clean.*

/** Other apps' notifications, and a clean that clears them; needs notification access. */
class NotificationCleanActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.act_list_clean

    override fun initView() {
        setContentText(R.string.notificationClean)
        // The access check compares package names only, so any enabled listener that belongs to
        // this package counts as access.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)) {
            startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        // With no service instance, the safe calls give null and orEmpty turns that into an empty
        // list, so the page shows a count of 0 instead of failing; this app's own notifications
        // are never counted or shown.
        val notifications = NotificationCleanService.instance?.activeNotifications
            ?.filter { it.packageName != packageName }.orEmpty()
        summary.text = getString(R.string.notificationCount, notifications.size)
        // Each row reads "package: title"; a notification with no EXTRA_TITLE shows "null" after
        // the colon, because the template prints a null CharSequence that way.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, notifications.map {
            "${it.packageName}: ${it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)}"
        })
    }

    override fun initListener() {
        action.setOnClickListener {
            // With no instance, the cancel is skipped and refresh redraws the same rows.
            NotificationCleanService.instance?.cancelAllNotifications()
            refresh()
        }
    }
}
