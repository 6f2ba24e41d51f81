/*
 * A base activity that fixes the setup order for its subclasses. It sets the content view,
 * optionally hides the action bar and tints the status bar, then calls initView and finally
 * initListener.
 */
package com.elmemex.base.baseclass

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.elmemex.cleaning.R

abstract class BaseActivity2 : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initListener()

    open fun isActionBar(): Boolean = true

    /**
     * Returns a color resource id, which onCreate resolves through ContextCompat.getColor.
     */
    open fun getStatusBarColor(): Int = R.color.colorPrimaryDark

    fun setContentText(resId: Int) {
        // Does nothing when the activity has no action bar.
        supportActionBar?.setTitle(resId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (!isActionBar()) supportActionBar?.hide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor exists only from Lollipop onward, hence the version check.
            window.statusBarColor = ContextCompat.getColor(this, getStatusBarColor())
        }
        // Views exist before initView runs, and initial state is set there before initListener
        // attaches listeners, so restoring state does not fire them.
        initView()
        initListener()
    }
}
