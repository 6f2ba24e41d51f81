/*
 * App keys for the WeChat SDK, which SettingItem uses, and for a second ad SDK.
 */
package com.elmemex.base.bean.ad

object ADConstants {
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    fun getKGDTMobSDKAppKey() = "YOUR_GDT_APP_ID"
}
