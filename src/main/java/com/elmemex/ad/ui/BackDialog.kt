/*
 * Sets the message and both buttons in init from the activity's string resources, so callers only
 * need show(). The activity is kept so the positive button can finish it.
 */
package com.elmemex.ad.ui

import android.app.Activity
import android.support.v7.app.AlertDialog
import com.elmemex.cleaning.R

/** Asks before leaving: confirming finishes the activity, cancelling keeps it. */
class BackDialog(activity: Activity) : AlertDialog(activity) {
    init {
        setMessage(activity.getString(R.string.exitAsk))
        setButton(BUTTON_POSITIVE, activity.getString(R.string.yes)) { _, _ -> activity.finish() }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.no)) { _, _ -> dismiss() }
    }
}
