/*
 * Holds the folder paths under external storage and the file-name endings for pictures and videos.
 * Every path is a getter, so each read rebuilds it from the current external storage directory.
 */
package com.elmemex.cleaning.utils

import android.os.Environment

object Constant {
    /**
     * All the folder paths below derive from this, so changing it moves every one of them.
     */
    private val sd get() = Environment.getExternalStorageDirectory().absolutePath

    val CAMERA get() = "$sd/DCIM/Camera"
    val SCREENSHOTS_PHOTO get() = "$sd/Pictures/Screenshots"
    val QQ_PHOTO get() = "$sd/Tencent/QQ_Images"
    val QQ_VIDEO get() = "$sd/Tencent/QQfile_recv"
    val WE_SAVE_PIC get() = "$sd/tencent/MicroMsg/WeiXin"

    /**
     * The endings are lowercase and include the dot, for endsWith checks on file names.
     */
    val PICTURE_FORMAT = listOf(".jpg", ".jpeg", ".png", ".gif", ".webp")
    val VIDEO_FORMAT = listOf(".mp4", ".3gp", ".avi", ".mkv", ".mov")

    /** Other picture folders: the folder and what it is. */
    val otherPicture get() = listOf("$sd/Download" to "下载", "$sd/Bluetooth" to "蓝牙")
}
