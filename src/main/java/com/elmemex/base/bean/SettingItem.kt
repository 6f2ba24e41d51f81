/*
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson can use it, which lets absent JSON fields keep their defaults.
 */
package com.elmemex.base.bean

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.ADConstants
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * A link that the config server hands out: an APK to download (url), a web page (BMW: url) or a
 * WeChat mini program (url: the mini program's user name).
 */
class SettingItem(
    val name: String = "",
    val url: String = "",
    val imageUrl: String = "",
    val linkType: LinkType = LinkType.unkown,
    val status: Boolean = false
) {
    fun openBmw(context: Context) {
        // From a non-Activity context this would need FLAG_ACTIVITY_NEW_TASK, which is not added.
        // If no app can handle the uri, startActivity throws.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens the mini program in WeChat; where WeChat is missing, nothing happens. */
    fun openMiniProgram() {
        // The API is created on the application context with ADConstants.WECHAT_APP_ID each time
        // the method is called.
        val api = WXAPIFactory.createWXAPI(BaseConstant.application, ADConstants.WECHAT_APP_ID)
        if (!api.isWXAppInstalled) return
        api.sendReq(WXLaunchMiniProgram.Req().also {
            it.userName = url
        })
    }
}
