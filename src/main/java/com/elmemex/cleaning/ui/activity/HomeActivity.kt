/*
 * Runs the home screen. It sets the app language from the device locale, starts the file scan and
 * places three fragments in a ViewPager with custom tab views. On first launch it offers to turn
 * on the floating ball, asking for the overlay permission under request code 101. It also reads
 * the stored "home_page" JSON to show an optional banner; a click either downloads and installs an
 * APK, calls openBmw or opens a mini program. APK clicks are governed by the shared fileState,
 * which moves from notDownloaded to downloading on confirmation and then to downloadComplete or
 * back to notDownloaded from the download thread.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.bean.LinkType
import com.elmemex.base.bean.SettingItem
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.FileState
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.manager.FloatBallManager
import com.elmemex.cleaning.service.ensureServiceIsRunning
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CommonlyFragment
import com.elmemex.cleaning.ui.fragment.MyFragment
import com.elmemex.cleaning.utils.Language
import com.elmemex.cleaning.utils.setLanguage
import com.elmemex.cleaning.view.OpenDesktopViewTipDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.act_home_clean.*

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class HomeActivity : BaseActivity2() {

    companion object {
        /**
         * Preference key for the first-run flag; an absent value reads as false, so the tip dialog
         * shows until it is written.
         */
        private const val NOT_FIRST_KEY = "isfirstkey"
        /**
         * Kept in the companion, so the download state is shared by every HomeActivity instance in
         * the process; the download thread writes it as well as the UI thread.
         */
        var fileState = FileState.notDownloaded
    }

    override fun getLayoutId()= R.layout.act_home_clean
    
    private val cleanFragment by lazy { CleanFragment() }
    private val commonlyFragment by lazy { CommonlyFragment() }
    private val myFragment by lazy { MyFragment() }

    /**
     * The order sets each page's index: 0 is cleaning, and the tab icon list and setPageIndex rely
     * on it.
     */
    private val fragments: List<Fragment> by lazy { listOf<BaseFragment>(cleanFragment, commonlyFragment, myFragment) }
    
    val floatBallSwitchManager = FloatBallManager.instance
    
    override fun isActionBar() = false

    /**
     * Overridden methods
     */
    override fun initView() {
        //设置语言
        val currentLocale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }
        // Any language code containing "zh" selects zh_CN; every other language, such as "fr",
        // falls back to en_US.
        val language = currentLocale.language
        setLanguage(
                if (language.contains("zh"))//中文
                    Language.zh_CN
                else//英文设置为英文
                    Language.en_US
        )
        //开始文件扫描
        FileManager.start()
        // Icon and title pairs indexed by tab position; there must be at least as many entries as
        // fragments, or list[i] throws in the loop below.
        val list = mutableListOf(
                R.drawable.selector_qingli to R.string.clean,
                R.drawable.selector_commonly to R.string.Commonly,
                R.drawable.selector_my to R.string.my
        )
        // With a limit of 3, all pages stay alive and are not rebuilt when the user swipes between
        // them.
        viewPage.offscreenPageLimit = fragments.size
        viewPage.adapter = MyPageAdapter(supportFragmentManager)
        tableLayout.setupWithViewPager(viewPage)
        // setupWithViewPager created one tab per adapter page, so this loop runs for 0..2 and
        // gives each tab its custom view.
        for (i in 0..(tableLayout.tabCount - 1)) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_tab_home_clean, tableLayout, false)
            tableLayout.getTabAt(i)?.customView = view
            view.findViewById<ImageView>(R.id.tabNoSelectionIcon).setImageResource(list[i].first)
            view.findViewById<TextView>(R.id.tabTitle).setText(list[i].second)
        }
        initTuijian()
        //启动守护服务
        ensureServiceIsRunning(this)
        //先判断是否显示悬浮图标
        if (!SPUtil.getInstance().getBoolean(NOT_FIRST_KEY, false)) {
            //first show
            showFloatBallTips()
            // Written right after showing the dialog, so it appears only once, whichever button is
            // pressed.
            SPUtil.getInstance().putBoolean(NOT_FIRST_KEY, true)
        }
    }

    override fun initListener() {
    }

    override fun onResume() {
        super.onResume()
        
        // The flag is not cleared here, so while it stays true every resume jumps back to page 0.
        if(FloatBallManager.fromFloatBall){//如果有从悬浮窗口跳转回主页
            viewPage.currentItem = 0//打开清理界面
        }
    }
    
    //显示开启悬浮窗口的权限提示
    private fun showFloatBallTips() {
        val dialog = OpenDesktopViewTipDialog(this@HomeActivity)
        dialog.setOpenOnClick(View.OnClickListener {
            // Below API 23 the overlay needs no runtime grant, so the switch is turned on
            // directly; on 23+ without the grant, the system settings screen opens and
            // onActivityResult rechecks it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(this@HomeActivity)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.setData(Uri.parse("package:$packageName"))
                startActivityForResult(intent, 101)
            } else {
                floatBallSwitchManager.setFloatBallSwitch(true)
            }
            dialog.dismiss()
        })
        dialog.setNoOpenOnClick(View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored because the settings screen does not report the grant, so the
        // permission itself is queried again.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Settings.canDrawOverlays(this@HomeActivity)) {
                floatBallSwitchManager.setFloatBallSwitch(true)
            }
        }
    }


    /**
     * Calls from a fragment that is not attached to this manager are ignored, as is an index past
     * the end, such as 3 with three pages.
     */
    fun setPageIndex(index: Int, fragment: Fragment) {
        if (!supportFragmentManager.fragments.contains(fragment)) {
            return
        }
        if(index < fragments.size){
            viewPage.currentItem = index
        }
    }

    inner class MyPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Returns the lazily created instances; FragmentPagerAdapter calls this only when it has
         * no fragment for that position yet.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size

    }

    private fun initTuijian(){
        // Without a stored config the banner is never set up; the parse may also yield null, hence
        // the safe calls.
        val json = SPUtil.getInstance().getString("home_page") ?: return
        val bean = GsonUtils.parseObject(json,TypeBean::class.java)
        bean?.tuijian_screen?.let {tuijian_screen ->
            if(!tuijian_screen.status) return
            Glide.with(this).load(tuijian_screen.imageUrl).into(tuijian)
            tuijianRoot.visibility=View.VISIBLE
            val linkType = tuijian_screen.linkType
            // linkType is read once here, so a later change to the config has no effect on this
            // listener.
            tuijian.setOnClickListener {
                MobclickAgent.onEvent(this@HomeActivity, "homepage_tuijian_screen_click")
                when(linkType){
                    LinkType.APK -> {
                        when(fileState){
                            FileState.notDownloaded -> {
                                AlertDialog.Builder(this@HomeActivity)
                                        .setMessage(getString(R.string.downloadApkAsk,tuijian_screen.name))
                                        .setNegativeButton(R.string.no){dialog, which ->
                                            
                                        }
                                        .setPositiveButton(R.string.yes){dialog, which ->
                                            //开始下载
                                            fileState = FileState.downloading
                                            startDownload(tuijian_screen)
                                        }
                                        .show()
                            }
                            FileState.downloading -> {
                                Toast.makeText(this, R.string.downloading,Toast.LENGTH_SHORT).show()
                            }
                            FileState.downloadComplete -> {
                                // file is assigned before downloadComplete is set, so it is
                                // normally non-null in this branch.
                                file?.let { toAppOpenApkFile(it) }
                            }
                        }
                    }
                    LinkType.BMW -> {
                        tuijian_screen.openBmw(this)
                    }
                    LinkType.miniprogram -> {
                        tuijian_screen.openMiniProgram()
                    }
                    LinkType.unkown -> {
                    }
                }
            }
            closeTuijian.setOnClickListener { tuijianRoot.visibility = View.GONE }
        }
    }
    
    /**
     * The last downloaded APK; it is set on the download thread and read on the UI thread.
     */
    internal var file: File? = null
    
    /**
     * An "apk" folder under the external cache, created on first download.
     */
    internal val dir by lazy { File(externalCacheDir, "apk") }
    internal fun startDownload(settingItem: SettingItem){
        Toast.makeText(this,R.string.downloading, Toast.LENGTH_SHORT).show()
        // Network and file work run on a plain thread; all UI work goes back through
        // runOnUiThread.
        Thread{
            (URL(settingItem.url).openConnection() as? HttpURLConnection)?.apply {
                readTimeout = 5000
                connectTimeout = 5000
                setRequestProperty("Charset", "UTF-8")
                requestMethod = "GET"
            }?.let { connection ->
                if (runCatching { connection.responseCode }.getOrNull() == HttpURLConnection.HTTP_OK){
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val split = settingItem.url.split("/")
                    val name = if (split.isEmpty()) "ixravo.apk" else split.last()
                    var inStream : InputStream? = null
                    var fileOut : OutputStream? = null
                    try {
                        file = File(dir, name).also {
                            fileOut = FileOutputStream(it)
                        }
                        inStream = connection.inputStream
                        // The whole response body is read into memory and then written in a single
                        // call.
                        fileOut?.write(inStream.readBytes())
                        // The installer is opened first; only then is the state marked complete.
                        runOnUiThread {
                            file?.let { toAppOpenApkFile(it) }
                            fileState = FileState.downloadComplete
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fileState = FileState.notDownloaded
                        runOnUiThread {
                            Toast.makeText(this,"下载失败",Toast.LENGTH_SHORT).show()
                        }
                    } finally {
                        inStream?.close()
                        fileOut?.close()
                    }
                }else{
                    fileState = FileState.notDownloaded
                    runOnUiThread {
                        Toast.makeText(this,"下载失败",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }.start()
    }

    internal fun toAppOpenApkFile(file: File) {
        // A missing file, for example after the cache was cleared, makes this return without
        // feedback.
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority must match a FileProvider declared under this name, because a content URI
        // is required rather than a file URI.
        val uri = FileProvider.getUriForFile(this, "$packageName.myProvider", file)
        // Without this grant the package installer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }
}
