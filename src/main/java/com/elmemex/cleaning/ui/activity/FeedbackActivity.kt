/*
 * Has no UI of its own: it launches the feedback screen and finishes at once.
 */
package com.elmemex.cleaning.ui.activity

import android.app.Activity
import android.os.Bundle
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI

/** Opens the feedback service's screen. */
class FeedbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FeedbackAPI.openFeedbackActivity()
        finish()
    }
}
