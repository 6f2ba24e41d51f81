/*
 * Sets up the app process on startup: it starts the feedback and analytics SDKs, points the shared
 * ActivityList entries at this app's splash and home screens, and then starts two ad SDKs.
 */
package com.ixravo.app

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.ixravo.app.ui.HomeActivity
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.SplashActivityAD
import com.elmemex.ad.manager.TTAdManagerHolder
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.ADConstants
import com.qq.e.comm.managers.GDTADManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class AppApplication:BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        /**
         * 意见反馈初始化
         */
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET")


        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", BaseConstant.channel,
            UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.onResume(this)
        // Each ActivityList entry gets its concrete Activity class here, in Application.onCreate,
        // so the classes are set before any activity starts.
        ActivityList.SplashActivity.cls = SplashActivity::class.java
        ActivityList.SplashActivityAD.cls = SplashActivityAD::class.java
        ActivityList.HomeActivity.cls = HomeActivity::class.java

        // 穿山甲广告初始化
        TTAdManagerHolder.init(this)
        // 广点通广告初始化
        GDTADManager.getInstance().initWith(applicationContext, ADConstants.getKGDTMobSDKAppKey())
    }
}
