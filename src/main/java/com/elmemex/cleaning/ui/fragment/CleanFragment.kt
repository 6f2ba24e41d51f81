/*
 * Runs the junk-cleaning screen. A click on clean starts a coroutine scan that fills the shared
 * adapterData sections (cache, ad, uninstall residue) and adds to garbageSize. A later click
 * deletes every collected file on a worker thread and opens the completion screen. scanState moves
 * from NO_SCAN to RUN_SCAN to COM_SCAN and back to NO_SCAN, and tips() swaps the header views for
 * each stage. The fragment also takes garbage-image reports from FileManager and a reset message
 * from EventBus, and it recounts short-video files on each resume.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Toast

import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.file.getAdGarbagePaths
import com.elmemex.cleaning.file.getApplicationGarbagePath
import com.elmemex.cleaning.file.getShortVideoPath
import com.elmemex.cleaning.ui.activity.CleanActivity
import com.elmemex.cleaning.ui.activity.CompleteActivity
import com.elmemex.cleaning.ui.activity.NotificationCleanActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity2
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.utils.getDirFile
import com.elmemex.cleaning.utils.getInstallAppPackageName
import com.elmemex.cleaning.utils.getSizeString
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.LinkedList

import kotlinx.android.synthetic.main.frag_clean_clean.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements NextFileCallback so FileManager can push garbage-image counts while the callback is
 * registered, from initView until onDestroy.
 */
class CleanFragment : BaseFragment(), NextFileCallback {
    override fun getLayoutId(): Int = R.layout.frag_clean_clean

    /**
     * Values of scanState. Only startScanning's completion block sets COM_SCAN, and a clean click
     * or the "clean_com" event returns the state to NO_SCAN.
     */
    private val NO_SCAN = 0
    private val RUN_SCAN = 1
    private val COM_SCAN = 2
    private var scanState = NO_SCAN
    /**
     * The scan coroutine reads this between packages and items. Coroutine cancellation is
     * cooperative, and the blocking file walks have no suspension points, so cancelling the job
     * alone would not stop them.
     */
    private var isCancel = false
    private var scanGarbageJob: Job? = null
    /**
     * True from startAnimator until stopAnimator. While it is true, a click in COM_SCAN shows a
     * toast instead of cleaning.
     */
    private var isRunAnimation = false
    /**
     * These start at 1, so before the first layout pass (rootWidth / 2) is 0 in integer division,
     * and startAnimator would move the dots nowhere.
     */
    private var rootWidth = 1
    private var rootHeight = 1
    private var count = 0

    companion object {
        /**
         * Holds the three scan sections in the order cache, ad, uninstall. It lives in the
         * companion object, so its contents outlive any one fragment view or instance.
         */
        val adapterData = ArrayList<SectionData<TitleBean_Group, GarbageBean>>()
    }

    /**
     * The scan coroutine adds to this from a background thread, so the setter posts the text
     * update to the UI thread.
     */
    var garbageSize: Long = 0
        set(value) {
            // A negative value is clamped to 0. When the formatted text splits on the comma into
            // exactly two parts, the first goes to sizeNumber and the second to sizeUnit, and any
            // other count leaves both unchanged.
            field = if (value < 0) 0 else value
            val strings = getSizeString(field, splitFlag = ",").split(",")
            activity?.runOnUiThread {
                if (strings.size == 2) {
                    sizeNumber?.text = strings[0]
                    sizeUnit?.text = strings[1]
                }
            }
        }
    /**
     * Formatted from garbageSize when a scan ends, and shown by tips(CLEAN_COMPLETE_TIPS) after
     * cleaning.
     */
    private var cleanSize: String? = null

    private val RUN_TIPS = 1
    private val CLEAN_COMPLETE_TIPS = 2
    private val SCAN_COMPLETE_TIPS = 3
    private val START_TIPS = 0

    override fun initView() {
        super.initView()
        // onDestroyView cancelled any scan of the last view, so a new one can start.
        isCancel = false
        // A scan that was running for the old view was cancelled, so it restarts from zero.
        // Results in COM_SCAN are kept, so the clean button still works after the view is
        // recreated.
        if (scanState == RUN_SCAN) {
            scanState = NO_SCAN
            garbageSize = 0
        }
        tips(START_TIPS)
        initClick()
        FileManager.addCallBack(this)
        // Runs on every layout pass, so the animation offsets follow the current size of the root
        // view.
        // The listener outlives this view (a pager destroys the views of far pages), so it keeps the
        // view it measures.
        val root = relative
        root.viewTreeObserver?.addOnGlobalLayoutListener {
            rootWidth = root.width
            rootHeight = root.height
        }
        // Both counts show 0 until onResume or a FileManager report replaces them.
        setVideoCount(0)
        setPictureCount(0)
    }


    private fun initClick() {
        // initClick runs for each new view, but unregister happens only in onDestroy, so the guard
        // avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        clean.setOnClickListener {
            scanGarbage()
        }
        tipTextRoot.setOnClickListener {
            // The details screen opens only while the tip reads seeDetails, which
            // tips(SCAN_COMPLETE_TIPS) sets.
            if (tipText.text == resources.getString(R.string.seeDetails)) {
                startActivity(Intent(context, CleanActivity::class.java))
            }
        }
        wechat.setOnClickListener {
            val intent = Intent(context, WeChatAndQQCleanActivity::class.java)
            MobclickAgent.onEvent(context, "10001_weixin_click")
            intent.putExtra("key", "we_chat")
            startActivity(intent)
        }
        qq.setOnClickListener {
            val intent = Intent(context, WeChatAndQQCleanActivity::class.java)
            MobclickAgent.onEvent(context, "10003_qq_click")
            intent.putExtra("key", "qq")
            startActivity(intent)
        }
        shortVideo.setOnClickListener {
            MobclickAgent.onEvent(context, "10008_duanshiping_click")
            startActivity(Intent(context, ShortVideoDesActivity2::class.java))
        }
        notification.setOnClickListener {
            MobclickAgent.onEvent(context, "10004_tongzhilan_click")
            startActivity(Intent(context, NotificationCleanActivity::class.java))
        }
        // The build channel picks which title and description the software entry shows.
        if (BaseConstant.channel == "_oppo") {
            softwareTitle.setText(R.string.apkManager)
            softwareDescribe.setText(R.string.packageDes)
        } else {
            softwareTitle.setText(R.string.SoftwareManagement)
            softwareDescribe.setText(R.string.apkDes)
        }
        software.setOnClickListener {
            MobclickAgent.onEvent(context, "10005_ruanjianguanli_click")
            startActivity(Intent(context, SoftwareManagerActivity::class.java))
        }
        picture.setOnClickListener {
            MobclickAgent.onEvent(context, "10006_tupianzhuanqing_click")
            startActivity(Intent(context, PhotoCleanActivity::class.java))
        }
    }

    private fun scanGarbage() {
        // A new scan starts only when nothing is pending and no scan has run. Once a scan starts,
        // scanState is RUN_SCAN, and clicks do nothing until the coroutine sets COM_SCAN
        // or a new view drops the cancelled scan.
        if (garbageSize == 0L && scanState == NO_SCAN) {
            MobclickAgent.onEvent(context, "10000_lajiqingli_click")
            tips(RUN_TIPS)
            startScanning()
            scanState = RUN_SCAN
            startAnimator()
        } else if (scanState == COM_SCAN) {
            if (isRunAnimation)
                Toast.makeText(context, R.string.scanning, Toast.LENGTH_SHORT).show()
            else
                Thread {
                    // The state is reset and the completion screen is posted before deletion
                    // begins, so that screen receives garbageSize as it was before the clean.
                    scanState = NO_SCAN
                    activity?.runOnUiThread {
                        val intent = Intent(context, CompleteActivity::class.java)
                        intent.putExtra("size_key", garbageSize)
                        startActivity(intent)
                    }
                    // The path is section, then GarbageBean, then GarbageItemBean, then File. Each
                    // map and toTypedArray makes a snapshot, so the loops walk copies of the outer
                    // lists rather than the live ones.
                    adapterData.map { it.itemData }.toTypedArray().forEach {
                        it.toTypedArray().forEach { bean ->
                            bean.items.forEach { itemBean ->
                                itemBean.files.forEach { file -> file.delete() }
                            }
                        }
                    }
                    activity?.runOnUiThread {
                        garbageSize = 0
                        adapterData.clear()
                        // Deletion may outlast the fragment's attachment, so the header views are
                        // touched only while it is still added.
                        if (isAdded)
                            tips(CLEAN_COMPLETE_TIPS)
                    }
                }.start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cleanCom(cleanCom: String) {
        if (cleanCom == "clean_com") {
            scanState = NO_SCAN
            garbageSize = 0
            tips(START_TIPS)
            adapterData.clear()
        }
    }

    private fun setPictureCount(count: Int) {
        val string = getString(R.string.picDes)
        // Puts the count, wrapped in a coloured font tag, into the string template. API 24 and
        // later use the flagged fromHtml, while older versions use the single-argument form.
        val format = String.format(string, "<font color= '#F89719'>$count</font>")
        pictureDescribe?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            format,
            Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(format)
    }

    /**
     * Same formatting as setPictureCount, but for the short-video entry. It is internal, so other
     * code in the module can update it.
     */
    internal fun setVideoCount(count: Int) {
        val string = getString(R.string.videoDes)
        val format = String.format(string, "<font color= '#F89719'>$count</font>")
        shortVideoDescribe?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            format,
            Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(format)
    }

    override fun onDestroyView() {
        // isCancel is set before the job is cancelled, so the coroutine's next check returns even
        // if it is inside a blocking file walk.
        waveView.stopAnimation()
        isCancel = true
        scanGarbageJob?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These are undone here rather than in onDestroyView, so both listeners stay attached
        // while the view is recreated.
        FileManager.removeCallBack(this)
        EventBus.getDefault().unregister(this)
    }

    private fun getAnimation(toX: Float, toY: Float): TranslateAnimation {
        // Moves the view from its own position by (toX, toY) over 1000 ms, repeating until
        // stopAnimator cancels it.
        return TranslateAnimation(0f, toX, 0f, toY).apply {
            duration = 1000
            repeatCount = TranslateAnimation.INFINITE
        }
    }

    internal fun tips(state: Int) {
        // imageView is visible only in the scan-complete state. An unknown state value only hides
        // imageView and changes nothing else.
        if (state == SCAN_COMPLETE_TIPS) {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }

        if (state == START_TIPS) {
            clean.setText(R.string.scanningGarbage)
            textRoot.visibility = View.GONE
            iconClean.visibility = View.VISIBLE
            iconClean.setImageResource(R.mipmap.icon_clean)
            tipText.setText(R.string.scanNow)
        } else if (state == RUN_TIPS) {
            textRoot.visibility = View.VISIBLE
            iconClean.visibility = View.INVISIBLE
            tipText.setText(R.string.scanning)
        } else if (state == SCAN_COMPLETE_TIPS) {
            tipText.setText(R.string.seeDetails)
            clean.setText(R.string.CleanUpGarbage)
        } else if (state == CLEAN_COMPLETE_TIPS) {
            clean.setText(R.string.scanningGarbage)
            textRoot.visibility = View.GONE
            iconClean.visibility = View.VISIBLE
            iconClean.setImageResource(R.mipmap.icon_unclean)
            tipText.text = String.format(
                resources.getString(R.string.CleanUp),
                cleanSize
            )
        }
    }

    private fun startAnimator() {
        // Worked example: with a 1080 by 1920 root, the centre dot moves 960 up, the left dots
        // move 540 right and the right dots move 540 left, with the upper pair also rising 960.
        visible(viewCenter_10, viewLeft_15, viewLeft_20, viewRight_15, viewRight_20)
        iconClean.visibility = View.GONE
        viewCenter_10.animation = getAnimation(0f, -(rootHeight / 2).toFloat())
        viewLeft_15.animation = getAnimation((rootWidth / 2).toFloat(), -(rootHeight / 2).toFloat())
        viewLeft_20.animation = getAnimation((rootWidth / 2).toFloat(), 0f)
        viewRight_15.animation =
            getAnimation(-(rootWidth / 2).toFloat(), -(rootHeight / 2).toFloat())
        viewRight_20.animation = getAnimation(-(rootWidth / 2).toFloat(), 0f)
        isRunAnimation = true
    }

    /**
     * Called from the scan's completion block on the UI thread. It relies on startAnimator having
     * set each view's animation.
     */
    internal fun stopAnimator() {
        viewCenter_10.animation.cancel()
        viewLeft_15.animation.cancel()
        viewLeft_20.animation.cancel()
        viewRight_15.animation.cancel()
        viewRight_20.animation.cancel()
        gone(viewCenter_10, viewLeft_15, viewLeft_20, viewRight_15, viewRight_20)
        isRunAnimation = false
    }

    override fun onResume() {
        super.onResume()
        waveView.startAnimation()
        // The picture count is read from the cache only after FileManager reports its scan
        // complete. Before that, onNextFile and onComplete update it.
        if (FileManager.isComplete()) {
            setPictureCount(PhotoCleanActivity.cachePhoto.size)
        }
        // The directory list is built on the main thread, and the recursive file walk runs on a
        // plain thread. The walk is redone on every resume, so the count follows files added or
        // removed elsewhere.
        val dirPaths = getShortVideoPath().map { File(it.path) }
        Thread {
            val list = arrayListOf<File>()
            dirPaths.forEach {
                getDirFile(it, list)
            }
            activity?.runOnUiThread {
                setVideoCount(list.size)
            }
        }.start()
    }

    override fun onPause() {
        super.onPause()
        waveView.stopAnimation()
    }

    private fun startScanning() {
        // The shared data is cleared and the three sections are created before the coroutine
        // starts, so adapterData always holds them in the order cache, ad, uninstall.
        adapterData.clear()
        garbageSize = 0

        val cache = SectionData<TitleBean_Group, GarbageBean>().apply {
            val cacheGroup = TitleBean_Group()
            cacheGroup.title = getString(R.string.cacheGarbage)
            groupData = cacheGroup
        }
        adapterData.add(cache)

        val ad = SectionData<TitleBean_Group, GarbageBean>().apply {
            val adGroup = TitleBean_Group()
            adGroup.title = getString(R.string.adGarbage)
            groupData = adGroup
        }
        adapterData.add(ad)

        val unInstall = SectionData<TitleBean_Group, GarbageBean>().apply {
            val unInstallGroup = TitleBean_Group()
            unInstallGroup.title = getString(R.string.unloadingResidue)
            groupData = unInstallGroup
        }
        adapterData.add(unInstall)

        // The first phase handles each installed package. It scans that package's known garbage
        // paths, then cache and log folders found under its external data directory. A package is
        // added to the cache section only if something was found.
        scanGarbageJob = GlobalScope.launch {
            val packageNames = getInstallAppPackageName()
            for (packageName in packageNames) {
                if (isCancel) return@launch
                val bean = GarbageBean(packageName, null)
                // getApplicationGarbagePath is queried again for each package and filtered to
                // entries for this package name.
                val subList = getApplicationGarbagePath().filter { it.packageName == packageName }
                val items = subList.map {
                    GarbageItemBean(it.path, it.des)
                }
                for (itemBean in items) {
                    val path = itemBean.path
                    // Every file found adds its length to garbageSize, which refreshes the size
                    // display through the setter.
                    FileManager.scanDirFile(File(path), { it }, { true }, object : DirNextFileCallback<File> {
                        override fun onNextFile(item: File) {
                            garbageSize += item.length()
                            itemBean.addFile(item)
                        }

                    })
                    // Paths with no files are dropped, so empty items never reach the adapter.
                    if (itemBean.files.isNotEmpty())
                        bean.addItem(itemBean)
                }
                val baseTxt = Environment.getExternalStorageDirectory().absolutePath + "/android/data/"
                val cacheInSdList = arrayListOf<GarbageItemBean>()
                // Walk the app's external data folder and collect its cache and log folders
                val appDir = File("$baseTxt$packageName")
                if (appDir.exists()) {
                    // A breadth-first walk. Example: files/ImgCache lowercases to imgcache, ends
                    // with "cache", and is taken whole without descending. A folder named applogs
                    // matches the "logs" test, which "log" alone would miss. Other folders are
                    // expanded, and plain files are skipped.
                    val queue = if (appDir.isDirectory) appDir.listFiles()?.toList()?.let { LinkedList(it) } else null
                    while (!queue.isNullOrEmpty()) {
                        val dir = queue.removeFirst()
                        if (dir != null && dir.isDirectory) {
                            val name = dir.name.toLowerCase()
                            if (name.endsWith("cache")) {
                                cacheInSdList.add(GarbageItemBean(dir.absolutePath, "缓存"))
                            } else if (name.endsWith("log") || name.endsWith("logs")) {
                                cacheInSdList.add(GarbageItemBean(dir.absolutePath, "日志"))
                            } else {
                                dir.listFiles()?.let { queue.addAll(it) }
                            }
                        }
                    }
                }
                for (itemBean in cacheInSdList) {
                    if (isCancel) return@launch
                    val path = itemBean.path
                    FileManager.scanDirFile(File(path), { it }, { true }, object : DirNextFileCallback<File> {
                        override fun onNextFile(item: File) {
                            garbageSize += item.length()
                            itemBean.addFile(item)
                        }

                    })
                    if (itemBean.files.isNotEmpty())
                        bean.addItem(itemBean)
                }
                if (bean.items.isNotEmpty()) {
                    cache.addItem(bean)
                }
            }

            // The second phase finds residue. It takes every known garbage path whose package is
            // not installed. removeIf needs API 24, so the older branch removes matches package by
            // package.
            val rawList = getApplicationGarbagePath().toMutableList()
            Log.i("卸载残留", "处理前数据${rawList.size}条")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rawList.removeIf { packageNames.contains(it.packageName) }
            } else {
                // removeIf is only available from API 24
                for (name in packageNames) {
                    val subList = rawList.filter { it.packageName == name }
                    rawList.removeAll(subList)
                }
            }
            Log.i("卸载残留", "共有${rawList.size}条")
            for (garbage in rawList) {
                if (isCancel) return@launch
                // Paths of the same uninstalled package are grouped under one bean. If a bean
                // already exists in the section, it is reused.
                var bean = unInstall.itemData.firstOrNull { it.packageName == garbage.packageName }
                if (bean == null) {
                    bean = GarbageBean(garbage.packageName, garbage.appName)
                }
                val itemBean = GarbageItemBean(garbage.path, garbage.des)
                FileManager.scanDirFile(File(garbage.path), { it }, { true }, object : DirNextFileCallback<File> {
                    override fun onNextFile(item: File) {
                        garbageSize += item.length()
                        itemBean.addFile(item)
                    }
                })
                if (itemBean.files.isNotEmpty())
                    bean.addItem(itemBean)
                if (bean.items.isNotEmpty()) {
                    // Without this check, a reused bean would be added to the section again for
                    // each later path of that package.
                    if (!unInstall.itemData.contains(bean))
                        unInstall.addItem(bean)
                }
            }
            // The third phase covers ad garbage, grouped by appName. The set removes repeated
            // names, and the package and app name are taken from each group's first entry.
            val adNames = getAdGarbagePaths().map { it.appName }.toSet()
            for (name in adNames) {
                if (isCancel) return@launch
                val subList = getAdGarbagePaths().filter { it.appName == name }
                if (subList.isNotEmpty()) {
                    val packageName = subList.first().packageName
                    val appName = subList.first().appName
                    val bean = GarbageBean(packageName, appName)
                    for (garbage in subList) {
                        val itemBean = GarbageItemBean(garbage.path, garbage.des)
                        FileManager.scanDirFile(File(garbage.path), { it }, { true }, object : DirNextFileCallback<File> {
                            override fun onNextFile(item: File) {
                                garbageSize += item.length()
                                itemBean.addFile(item)
                            }
                        })
                        if (itemBean.files.isNotEmpty())
                            bean.addItem(itemBean)
                    }
                    if (bean.items.isNotEmpty()) {
                        ad.addItem(bean)
                    }
                }
            }

            // Reached only when no isCancel check has returned. On the UI thread it shows the
            // scan-complete header, formats cleanSize and moves to COM_SCAN. A zero size also
            // shows a toast.
            activity?.runOnUiThread {
                tips(SCAN_COMPLETE_TIPS)
                cleanSize = getSizeString(garbageSize)
                if (garbageSize == 0L) Toast.makeText(context, R.string.veryClean, Toast.LENGTH_SHORT).show()
                scanState = COM_SCAN
                stopAnimator()
            }
        }
    }

    override fun onNextFile(type: FileType, fileBean: FileBean) {
        when (type) {
            // Only garbage images affect this screen. Each report increments count and posts the
            // new text to the UI thread.
            FileType.garbageImage -> {
                activity?.runOnUiThread {
                    setPictureCount(count++)
                }
            }
            else -> {}
        }
    }

    override fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
        super.onNextFiles(type, fileBeans)
    }

    override fun onComplete() {
        // The final picture count comes from the photo cache once FileManager reports that it has
        // finished.
        setPictureCount(PhotoCleanActivity.cachePhoto.size)
    }

}
