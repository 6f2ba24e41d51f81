// Stand-in for the feedback service's SDK (not served by any registry): a plain feedback screen of
// its own; what is sent stays here.
package com.alibaba.sdk.android.feedback.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

object FeedbackAPI {
    private var context: Context? = null
    val sent = ArrayList<String>()

    /**
     * This stub ignores appKey and appSecret, while the real SDK uses them to identify the app to
     * its feedback service.
     */
    fun init(application: Application, appKey: String, appSecret: String) {
        context = application
    }

    fun openFeedbackActivity() {
        context?.let { it.startActivity(Intent(it, FeedbackActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}

class FeedbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = EditText(this).apply { hint = "Feedback" }
        val send = Button(this).apply { this.text = "Send" }
        send.setOnClickListener {
            FeedbackAPI.sent.add(text.text.toString())
            Toast.makeText(this, "Sent", Toast.LENGTH_SHORT).show()
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            addView(send)
        })
    }
}
