/*
 * Shows the app's label and version name in the shared text layout under the about title.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_text_clean.*

class AboutActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.act_text_clean

    override fun initView() {
        setContentText(R.string.aboutUs)
        text.text = getString(R.string.aboutContent, applicationInfo.loadLabel(packageManager),
            packageManager.getPackageInfo(packageName, 0).versionName)
    }

    override fun initListener() {
    }
}
