// Stand-ins for the ad networks behind the ad module (their SDKs are served by no registry): the
// ads are a plain "AD" placeholder, and a reward video plays nothing and rewards at once.
package com.elmemex.ad.manager

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.elmemex.base.BaseConstant

object TTAdManagerHolder {
    fun init(context: Context) {
    }

    fun createAdView(context: Context): View = TextView(context).apply {
        text = "AD"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.GRAY)
        minHeight = 120
    }
}

open class RewardVideoStandIn(private val name: String) {
    fun setActivity(activity: Activity) {
    }

    protected fun play(callback: IRewardVideoCallback) {
        BaseConstant.mainHandler.post {
            callback.onLoadVideoCached()
            callback.onVideoComplete()
            callback.onRewardVerify(true, 1, name)
        }
    }
}

class GDT_AD : RewardVideoStandIn("gdt") {
    fun showRewardVideoAD(callback: IRewardVideoCallback) = play(callback)
}

class TT_AD : RewardVideoStandIn("toutiao") {
    fun showRewardVideoAd(callback: IRewardVideoCallback) = play(callback)
}
