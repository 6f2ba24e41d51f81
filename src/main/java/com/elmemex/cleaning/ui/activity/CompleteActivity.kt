/*
 * Reads "size_key", 0 when absent, and shows it through the CleanUp string with getSizeString.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString
import kotlinx.android.synthetic.main.act_text_clean.*

/** Tells how much was cleaned ("size_key"). */
class CompleteActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.act_text_clean

    override fun initView() {
        setContentText(R.string.cleanComplete)
        text.text = getString(R.string.CleanUp, getSizeString(intent.getLongExtra("size_key", 0)))
    }

    override fun initListener() {
    }
}
