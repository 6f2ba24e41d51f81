/*
 * Sets the view from TTAdManagerHolder.createAdView as the screen's content and finishes after
 * 3000 ms through the shared main Handler.
 */
package com.elmemex.ad

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.elmemex.ad.manager.TTAdManagerHolder
import com.elmemex.base.BaseConstant

/**
 * The splash ad screen: shows the ad network's splash ad for a moment, then closes.
 */
class SplashActivityAD : AppCompatActivity() {
    private val close = Runnable { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TTAdManagerHolder.createAdView(this))
        BaseConstant.mainHandler.postDelayed(close, 3000)
    }

    override fun onDestroy() {
        // Removing the pending runnable stops a finish call from running after the activity is
        // already destroyed, for example when the user leaves early.
        BaseConstant.mainHandler.removeCallbacks(close)
        super.onDestroy()
    }
}
