/*
 * Uses the shared text layout. The extra decides both the action-bar title and the body text.
 */
package com.elmemex.base

import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R

/**
 * Shows the privacy policy ("agreement_flag" = "yingsi") or the terms of service ("fuwu").
 */
class AgreementContentActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.act_text_clean

    override fun initView() {
        // A missing extra makes getStringExtra return null, which is unequal, so any flag other
        // than "yingsi" shows the terms.
        val privacy = intent.getStringExtra("agreement_flag") == "yingsi"
        setContentText(if (privacy) R.string.privacyPolicy else R.string.termsOfService)
        findViewById<TextView>(R.id.text).setText(if (privacy) R.string.privacyContent else R.string.termsContent)
    }

    override fun initListener() {
    }
}
