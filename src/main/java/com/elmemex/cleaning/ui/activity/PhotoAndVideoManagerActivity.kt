/*
 * Builds either a photo or a video management screen, chosen by a string extra, and gives each
 * category a thumbnail and a click target. initView picks the ViewSwitcher page and title, then
 * fills each category icon via loadImageView. loadImageView asks FileManager for the first file in
 * the category's directories whose name ends in one of the given formats and loads it with Glide.
 * initListener opens PhotoActivity, passing a single directory or a list of directories, a title
 * string resource id and, for video entries only, an is_video flag.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.Constant.CAMERA
import com.elmemex.cleaning.utils.Constant.PICTURE_FORMAT
import com.elmemex.cleaning.utils.Constant.QQ_PHOTO
import com.elmemex.cleaning.utils.Constant.QQ_VIDEO
import com.elmemex.cleaning.utils.Constant.SCREENSHOTS_PHOTO
import com.elmemex.cleaning.utils.Constant.VIDEO_FORMAT
import com.elmemex.cleaning.utils.Constant.WE_SAVE_PIC
import kotlinx.android.synthetic.main.act_photo_video_manage_clean.*
import java.io.File

class PhotoAndVideoManagerActivity:BaseActivity2() {

    companion object {
        /**
         * Intent extra name that callers set to VALUE_PHOTO or VALUE_VIDEO to choose which page
         * this screen shows.
         */
        const val KEY = "p_a_v_key"
        const val VALUE_PHOTO = "photo"
        const val VALUE_VIDEO = "video"
    }

    lateinit var photoOrVideo: String

    override fun getLayoutId(): Int = R.layout.act_photo_video_manage_clean

    override fun initView() {
        // With no extra the screen defaults to photos; any other string matches neither branch, so
        // no page switch, title or thumbnails happen.
        photoOrVideo = intent.getStringExtra(KEY) ?: VALUE_PHOTO
        if (photoOrVideo == VALUE_PHOTO) {
            // A ViewSwitcher holds two children, so one showNext flips to the other page; the
            // check stops it flipping away when the target page is already showing.
            if (viewSwitcher.currentView != picture){
                viewSwitcher.showNext()
            }
            setContentText(R.string.AlbumManagement)
            loadImageView(listOf( File(CAMERA) ), cameraPictureIcon, PICTURE_FORMAT)
            loadImageView(listOf( File(SCREENSHOTS_PHOTO) ), screenshotPictureIcon, PICTURE_FORMAT)
            loadImageView(listOf( File(QQ_PHOTO) ), qqPictureIcon, PICTURE_FORMAT)
            loadImageView(listOf( File(WE_SAVE_PIC) ), wechatPictureIcon, PICTURE_FORMAT)
            // Only the first element of each otherPicture pair is used here, as the directory
            // path.
            loadImageView(Constant.otherPicture.map { File(it.first) }, otherPictureIcon, PICTURE_FORMAT)
        } else if (photoOrVideo == VALUE_VIDEO) {
            if (viewSwitcher.currentView != video){
                viewSwitcher.showNext()
            }
            setContentText(R.string.VideoManagement)
            loadImageView(listOf( File(CAMERA) ), cameraVideoIcon, VIDEO_FORMAT)
            // Downloaded videos are searched in the same otherPicture directories as other
            // pictures, told apart only by the video format list.
            loadImageView(Constant.otherPicture.map { File(it.first) }, downVideoIcon, VIDEO_FORMAT)
            loadImageView(listOf( File(QQ_VIDEO) ), qqVideoIcon, VIDEO_FORMAT)
            // WeChat videos use the WE_SAVE_PIC directory, as WeChat pictures do; the format list
            // decides which files count.
            loadImageView(listOf( File(WE_SAVE_PIC) ), wechatVideoIcon, VIDEO_FORMAT)
        }
    }

    override fun initListener() {
        cameraPicture.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            // Single-directory categories pass the path under "path_key".
            intent.putExtra("path_key", CAMERA)
            intent.putExtra("title_key", R.string.myAlbum)
            startActivity(intent)
        }
        screenshotPicture.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putExtra("path_key", SCREENSHOTS_PHOTO)
            intent.putExtra("title_key", R.string.screenshot)
            startActivity(intent)
        }
        qqPicture.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putExtra("path_key", QQ_PHOTO)
            intent.putExtra("title_key", R.string.QQSavedPictures)
            startActivity(intent)
        }
        wechatPicture.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putExtra("path_key", WE_SAVE_PIC)
            intent.putExtra("title_key", R.string.WeChatSavedPictures)
            startActivity(intent)
        }
        otherPicture.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            // Categories spanning several directories pass them under "array_path_key" as an
            // ArrayList of paths instead of "path_key".
            intent.putStringArrayListExtra("array_path_key", ArrayList(Constant.otherPicture.map { it.first }))
            intent.putExtra("title_key", R.string.otherAlbum)
            startActivity(intent)
        }
        cameraVideo.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putExtra("path_key", CAMERA)
            intent.putExtra("title_key", R.string.myVideo)
            // Only video entries set is_video; picture entries leave it out.
            intent.putExtra("is_video", true)
            startActivity(intent)
        }
        downVideo.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putStringArrayListExtra("array_path_key", ArrayList(Constant.otherPicture.map { it.first }))
            intent.putExtra("title_key", R.string.downVideo)
            intent.putExtra("is_video", true)
            startActivity(intent)
        }
        qqVideo.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putExtra("path_key", QQ_VIDEO)
            intent.putExtra("is_video", true)
            intent.putExtra("title_key", R.string.QQSavedVideo)
            startActivity(intent)
        }
        wechatVideo.setOnClickListener {
            val intent = Intent(this@PhotoAndVideoManagerActivity, PhotoActivity::class.java)
            intent.putExtra("path_key", WE_SAVE_PIC)
            intent.putExtra("is_video", true)
            intent.putExtra("title_key", R.string.WeChatSavedVideo)
            startActivity(intent)
        }
    }

    private fun loadImageView(
        listFile: List<File>,
        imageView: ImageView,
        listFormat: List<String>
    ) {
        // The filter keeps files whose name ends in any listed format, a case-sensitive suffix
        // match, and maxCount = 1 asks for at most one hit. If nothing matches, firstOrNull gives
        // null and the ImageView keeps its existing image.
        FileManager.scanDirFile(listFile, { this }, { listFormat.any { name.endsWith(it) } }, maxCount = 1
        ).firstOrNull()?.let { Glide.with(this@PhotoAndVideoManagerActivity).load(it)
            .into(imageView) }
    }
}
