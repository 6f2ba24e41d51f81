/*
 * Builds the settings screen: fixed rows for feedback, clearing opened files, about, and the two
 * agreement pages, plus ad features and server-driven link rows. initView shows the page's ads and
 * calls initAd, which wires the reward-video row and starts the link request. Reward videos come
 * from one of two providers, picked at random using weights read from the stored "setting_page" ad
 * config. A successful reward stores a count and a start time in SPUtil, which together set how
 * long ads stay off. APK links move through a FileState kept in the companion object, so download
 * progress and the downloaded file outlive a single screen instance.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.IRewardVideoCallback
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.bean.LinkType
import com.elmemex.base.bean.SettingItem
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.retrofitnet.HttpUtils
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.cleaning.FileState
import com.elmemex.cleaning.R
import com.elmemex.cleaning.setting.SettingLinkService
import com.elmemex.cleaning.utils.cleanOpenFile
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

class SettingActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.act_setting_clean

    override fun initView() {
        setContentText(R.string.setting)
        // The "setting_page" key also names the stored config that refreshSeeAdVideoButton reads,
        // so both features follow the same page config.
        AdController.Builder(this, "setting_page")
            .setContainer(findViewById<FrameLayout>(R.id.frameLayoutAd))
            .setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))
            .create()
            .show()
        // Must run after the layout is set, because initAd looks up rows by id and adds link rows
        // to myRoot.
        initAd()
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.feedback).setOnClickListener {
            it.context.startActivity(Intent(it.context, FeedbackActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.cleanOpen).setOnClickListener {
            try {
                // Throttle: the clean runs only when more than 3000 ms have passed since the last
                // successful clean. preTime starts at 0, so the first tap always runs. A failed
                // clean does not update preTime, so the user can retry at once.
                if (System.currentTimeMillis() - (preTime + 3000) > 0) {
                    cleanOpenFile(this)
                    Toast.makeText(this, R.string.cleanSuccess, Toast.LENGTH_SHORT).show()
                    preTime = System.currentTimeMillis()
                }
            } catch (e: Exception) {
                Toast.makeText(this, R.string.cleanFail, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<RelativeLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.yinsi).setOnClickListener {
            val intent = Intent(this, AgreementContentActivity::class.java)
            // The two agreement rows open the same activity, and the "agreement_flag" extra picks
            // which text it shows.
            intent.putExtra("agreement_flag", "yingsi")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.xieyi).setOnClickListener {
            val intent = Intent(this, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "fuwu")
            startActivity(intent)
        }
    }

    //------------------------------视频广告----------------------------

    private var loadVideoToast: Toast? = null
    /**
     * Time in ms of the last successful clean, used by the 3-second throttle on the cleanOpen row.
     */
    private var preTime: Long = 0

    /**
     * Relative weights for choosing a reward-video provider. Both default to 1, giving an even
     * split when the config names no weight for a provider.
     */
    private var gdtProportion = 1
    private var ttProportion = 1
    /**
     * Provider wrappers are created with the activity and bound to it in initAd, before any reward
     * video is requested.
     */
    private val gdt = GDT_AD()
    private val tt = TT_AD()

    private fun initAd() {
        // Both providers need the activity before showRewardVideoAD or showRewardVideoAd can be
        // called from the noAd row.
        gdt.setActivity(this)
        tt.setActivity(this)
        refreshSeeAdVideoButton()
        setSettingLinkItem()
        findViewById<RelativeLayout>(R.id.noAd).setOnClickListener {
            MobclickAgent.onEvent(this, "setting_see_video_click")
            loadVideoToast = Toast.makeText(this, "加载广告中...", Toast.LENGTH_SHORT)
            loadVideoToast?.show()
            // Weighted pick: a random value in [0, sum) below gdtProportion selects gdt. With
            // gdt=3 and tt=1, values 0, 1 and 2 choose gdt and 3 chooses tt, which is a 3/4
            // chance. A non-positive sum skips the draw and always uses tt.
            if (gdtProportion + ttProportion > 0 && Random.nextInt(gdtProportion + ttProportion) < gdtProportion) {
                gdt.showRewardVideoAD(iRewardVideoCallback)
            } else {
                tt.showRewardVideoAd(iRewardVideoCallback)
            }
        }
    }

    /**
     * Shows the noAd row only when the stored config has an enabled incentive_video entry. It
     * reads provider weights from that entry and, when the row is shown, fills in the remaining
     * ad-free time.
     */
    private fun refreshSeeAdVideoButton() {
        var hasIncentiveVideo = false
        val adConfigString = SPUtil.getInstance().getString("setting_page")
        if (adConfigString != null) {
            val typeBean = GsonUtils.parseObject(adConfigString, TypeBean::class.java)
            val incentiveVideo = typeBean?.incentive_video
            if (incentiveVideo != null && incentiveVideo.status) {
                hasIncentiveVideo = true
                // ad_origin and ad_percent are parallel "_"-separated lists. For example,
                // "toutiao_gdt" with "30_70" sets ttProportion=30 and gdtProportion=70. If the
                // list lengths differ, all weights are ignored. An entry that is not a number
                // leaves that provider's earlier weight in place.
                val adOrigin = incentiveVideo.ad_origin.split("_")
                val adPercent = incentiveVideo.ad_percent.split("_")
                if (adOrigin.size == adPercent.size) {
                    for (i in adOrigin.indices) {
                        when (adOrigin[i]) {
                            AD.AdOrigin.toutiao.name -> {
                                try {
                                    ttProportion = adPercent[i].toInt()
                                } catch (ignored: Exception) {
                                }
                            }
                            AD.AdOrigin.gdt.name -> {
                                try {
                                    gdtProportion = adPercent[i].toInt()
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!hasIncentiveVideo) {
            findViewById<RelativeLayout>(R.id.noAd).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.noAd).visibility = View.VISIBLE
            refreshHaveNoAdTime()
        }
    }

    /**
     * The ad-free window ends at the stored start time plus AdController.getNoAdTime(count). The
     * remainder is shown as hours and minutes. For example, 5,400,000 ms left gives 1 hour and 30
     * minutes. When the window has expired, the label is left as it is.
     */
    private fun refreshHaveNoAdTime() {
        val seeAdCount = SPUtil.getInstance().getInt("see_video_count_key", 0)
        val noAdEndTime = SPUtil.getInstance().getLong("see_video_time_key", 0) +
                AdController.getNoAdTime(seeAdCount)
        val haveNoAdTime = noAdEndTime - System.currentTimeMillis()
        if (haveNoAdTime > 0) {
            val hour = haveNoAdTime / DateUtils.HOUR_IN_MILLIS
            val minute = haveNoAdTime % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS
            findViewById<TextView>(R.id.noAdTime)?.text =
                getString(R.string.haveNoAdTime, hour.toInt(), minute.toInt())
        }
    }

    /**
     * Shared by both providers, so the rules for the loading toast, the reward and errors are the
     * same whichever provider plays.
     */
    private val iRewardVideoCallback = object : IRewardVideoCallback {
        override fun onLoadVideoCached() {
            // Hides the "loading" toast shown on tap as soon as a video is ready.
            loadVideoToast?.cancel()
        }

        override fun onVideoComplete() {

        }

        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
            // The count this reward would reach. If more time has passed since the stored start
            // than the window for that count allows, the run restarts at count 1 with a new start
            // time. Otherwise only the count is raised, which keeps the start time and extends the
            // window to getNoAdTime(seeAdCount).
            val seeAdCount = SPUtil.getInstance().getInt("see_video_count_key", 0) + 1
            if (System.currentTimeMillis() - SPUtil.getInstance().getLong("see_video_time_key", 0) >
                AdController.getNoAdTime(seeAdCount)
            ) {
                SPUtil.getInstance().putInt("see_video_count_key", 1)
                SPUtil.getInstance().putLong("see_video_time_key", System.currentTimeMillis())
                toast(this@SettingActivity, "恭喜获得免广告时长 ${AdController.getNoAdTimeTip(1)}")
            } else {
                SPUtil.getInstance().putInt("see_video_count_key", seeAdCount)
                toast(this@SettingActivity, "恭喜获得免广告时长 ${AdController.getNoAdTimeTip(seeAdCount)}")
            }
            // Hides ads right away and redraws the remaining-time label from the values just
            // saved.
            AdController.hideAd()
            refreshHaveNoAdTime()
        }

        override fun onVideoError() {
            toast(this@SettingActivity, "播放失败")
        }
    }

    /**
     * Holds the link request so onDestroy can cancel it before its callback adds views to a
     * finished screen.
     */
    private var settingLinkDisposable: Disposable? = null

    /**
     * Fetches link rows for this package, channel and version name. The request runs on io, and
     * the result is handled on the main thread, where views can be changed.
     */
    private fun setSettingLinkItem() {
        val service = HttpUtils.setServiceForADConfig(SettingLinkService::class.java)
        val channel = BaseConstant.channel
        val packageName = packageName
        if (packageName != null) {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            settingLinkDisposable = service.getSettingConfig(packageName, channel, versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val items = it.data
                    // A null or empty list leaves the screen with only its fixed rows.
                    if (items == null || items.isEmpty()) {
                        return@subscribe
                    }
                    for (item in items) {
                        // Only items with status true get a row. The others are skipped without a
                        // view.
                        if (item.status) {
                            val view = LayoutInflater.from(this).inflate(
                                R.layout.item_my_clean,
                                findViewById<LinearLayout>(R.id.myRoot), false
                            )
                            val image = view.findViewById<ImageView>(R.id.otherItemIcon)
                            val describe = view.findViewById<TextView>(R.id.describe)
                            describe.text = item.name
                            Glide.with(this).load(item.imageUrl).into(image)
                            view.findViewById<View>(R.id.otherItem).setOnClickListener {
                                when (item.linkType) {
                                    LinkType.miniprogram -> {
                                        MobclickAgent.onEvent(this, "setting_mini_progress_click")
                                        item.openMiniProgram()
                                    }
                                    LinkType.BMW -> {
                                        item.openBmw(this)
                                    }
                                    LinkType.APK -> {
                                        MobclickAgent.onEvent(this, "setting_apk_click")
                                        // fileState lives in the companion object, so every APK
                                        // row and every screen instance shares one download. Not
                                        // downloaded asks for confirmation, downloading only shows
                                        // a toast, and complete opens the saved file.
                                        when (fileState) {
                                            FileState.notDownloaded -> AlertDialog.Builder(this)
                                                .setMessage(
                                                    getString(
                                                        R.string.downloadApkAsk,
                                                        item.name
                                                    )
                                                )
                                                .setNegativeButton(R.string.no) { _, _ ->

                                                }
                                                .setPositiveButton(R.string.yes) { _, _ ->
                                                    fileState = FileState.downloading
                                                    // The state is set to downloading before the thread
                                                    // starts, so a second tap during the download gets
                                                    // the toast instead of a second dialog.
                                                    startDownload(item)
                                                }.show()
                                            FileState.downloading -> {
                                                Toast.makeText(this, R.string.downloading, Toast.LENGTH_SHORT)
                                                    .show()
                                            }
                                            FileState.downloadComplete -> {
                                                file?.let {
                                                    toAppOpenApkFile(it)
                                                }
                                            }
                                        }
                                    }
                                    LinkType.unkown -> {
                                    }
                                }
                            }
                            // Each row is inserted before myRoot's current last child, so that
                            // last child always stays at the bottom.
                            findViewById<LinearLayout>(R.id.myRoot).addView(
                                view, findViewById<LinearLayout>(R.id.myRoot).childCount - 1
                            )
                        }
                    }
                }, {
                    // Request failures are only printed, and the screen keeps its fixed rows.
                    it.printStackTrace()
                })
        }
    }

    override fun onDestroy() {
        // Cancels the link request before the activity is torn down.
        settingLinkDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Downloads the item's file on a new thread. Every failure path sets fileState back to
     * notDownloaded and posts a "download failed" toast on the main thread, so the next tap asks
     * again.
     */
    internal fun startDownload(settingItem: SettingItem) {
        Toast.makeText(this, R.string.downloading, Toast.LENGTH_SHORT).show()
        Thread {
            val connection = URL(settingItem.url).openConnection()
            if (connection is HttpURLConnection) {

                connection.readTimeout = 5_000
                connection.connectTimeout = 5_000
                connection.setRequestProperty("Charset", "UTF-8")
                connection.requestMethod = "GET"
                // Reading responseCode can throw when the connection fails. runCatching turns that
                // into null, which is handled like a non-OK response.
                if (runCatching { connection.responseCode }.getOrNull() == HttpURLConnection.HTTP_OK) {
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    // The file is named after the last path segment of the URL.
                    val splits = settingItem.url.split("/")
                    val apkName = if (splits.isEmpty()) {
                        "ixravo.apk"
                    } else {
                        splits.last()
                    }
                    var outputStream: OutputStream? = null
                    var inputStream: InputStream? = null
                    try {
                        file = File(dir, apkName)
                        outputStream = file?.let { FileOutputStream(it) }
                        inputStream = connection.inputStream
                        // The whole response is read into memory and then written in a single
                        // call.
                        outputStream?.write(inputStream.readBytes())
                        // UI work is posted to the main thread. The installer opens first, then
                        // the state becomes downloadComplete, so later taps reopen the same file.
                        BaseConstant.mainHandler.post {
                            file?.let { toAppOpenApkFile(it) }
                            fileState = FileState.downloadComplete
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fileState = FileState.notDownloaded
                        BaseConstant.mainHandler.post {
                            Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                        }
                    } finally {
                        // Both streams are closed whether or not the download succeeded.
                        inputStream?.close()
                        outputStream?.close()
                    }
                } else {
                    fileState = FileState.notDownloaded
                    BaseConstant.mainHandler.post {
                        Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }
                connection.disconnect()
            } else {
                fileState = FileState.notDownloaded
                BaseConstant.mainHandler.post {
                    Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Starts the system package installer on the file. It does nothing when the file no longer
     * exists, for example after the cache was cleared.
     */
    internal fun toAppOpenApkFile(file: File) {
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // FileProvider hands out a content URI instead of a file path. The authority must match a
        // provider declared with this package name plus ".myProvider".
        val data: Uri =
            FileProvider.getUriForFile(
                BaseConstant.application,
                BaseConstant.application.packageName + ".myProvider",
                file
            )
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    companion object {
        var file: File? = null
        var fileState: FileState = FileState.notDownloaded
        /**
         * Downloads go into an "apk" folder under the external cache directory, created on first
         * use in startDownload.
         */
        private val dir: File by lazy { File(BaseConstant.application.externalCacheDir, "apk") }
    }

}
