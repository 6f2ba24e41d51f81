/*
 * Lists known app, ad and short-video junk folders. Each function builds a fresh list on every
 * call.
 */
package com.elmemex.cleaning.file

import android.os.Environment

/** A known junk folder of an app; path is absolute, des tells what it holds. */
class GarbagePath(val packageName: String, val appName: String, path: String, val des: String) {
    /**
     * The relative path is appended to the external storage root. For example,
     * "tencent/MicroMsg/xlog" becomes "<root>/tencent/MicroMsg/xlog", so the constructor argument
     * must not start with "/".
     */
    val path = Environment.getExternalStorageDirectory().absolutePath + "/" + path
}

/**
 * Several entries share one packageName, so code grouping by package gets more than one folder
 * under a single app.
 */
fun getApplicationGarbagePath() = listOf(
    GarbagePath("com.tencent.mm", "微信", "tencent/MicroMsg/xlog", "日志"),
    GarbagePath("com.tencent.mm", "微信", "tencent/MicroMsg/CheckResUpdate", "缓存"),
    GarbagePath("com.tencent.mobileqq", "QQ", "tencent/MobileQQ/log", "日志"),
    GarbagePath("com.tencent.mobileqq", "QQ", "tencent/MobileQQ/thumb", "缩略图"),
    GarbagePath("com.sina.weibo", "微博", "sina/weibo/.log", "日志"),
    GarbagePath("com.baidu.BaiduMap", "百度地图", "BaiduMap/cache", "缓存")
)

fun getAdGarbagePaths() = listOf(
    GarbagePath("com.qq.e", "广点通", "GDTDOWNLOAD", "广告缓存"),
    GarbagePath("com.bytedance.sdk.openadsdk", "穿山甲", "ByteDownload", "广告缓存"),
    GarbagePath("com.baidu.mobads", "百度联盟", "baidu/tempdata", "广告缓存")
)

fun getShortVideoPath() = listOf(
    GarbagePath("com.ss.android.ugc.aweme", "抖音", "Android/data/com.ss.android.ugc.aweme/cache/video", "短视频缓存"),
    GarbagePath("com.smile.gifmaker", "快手", "gifshow/.files", "短视频缓存")
)
