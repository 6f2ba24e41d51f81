/*
 * Runs the home screen: a ViewPager of four fragments with custom icon-and-title tabs, plus an
 * optional promo banner built from a JSON string cached under "home_page". initView wires the
 * pager and tabs, then calls initTuijian, which shows the banner unless it was closed in the last
 * day and sends clicks by link type. For APK links, the companion state (file, fileState) tracks
 * one download shared by every HomeActivity instance. startDownload fetches the APK on a
 * background thread into the external cache, then toAppOpenApkFile hands it to the package
 * installer through a FileProvider URI.
 */
package com.ixravo.app.ui

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.ixravo.app.R
import com.ixravo.module_battery.ui.fragment.BatteryInfoFragment
import com.ixravo.module_battery.ui.fragment.ChargeFragment
import com.ixravo.module_battery.ui.fragment.StorageFragment
import com.elmemex.ad.ui.BackDialog
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.base.bean.LinkType
import com.elmemex.base.bean.SettingItem
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.FileState
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.ui.fragment.BatteryCleanFragment
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class HomeActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_home_app

    override fun isActionBar(): Boolean = false

    override fun getStatusBarColor(): Int = android.R.color.transparent


    /**
     * fragments, tabIconRes and tabTitle are matched by index in initView, so all three must keep
     * the same order and length (four each).
     */
    private val fragments= listOf<BaseFragment2>(
        BatteryInfoFragment(),
        ChargeFragment(),
        BatteryCleanFragment(),
        StorageFragment()
    )

    private val tabIconRes = listOf<Int>(
        R.mipmap.ic_tab_battery,
        R.mipmap.ic_tab_charge,
        R.mipmap.ic_tab_space,
        R.mipmap.ic_tab_memory
    )

    private val tabTitle = listOf<String>(
        "你的电池", "充电","空间清理","内存状态"
    )


    override fun initView() {
        val pager = findViewById<ViewPager>(R.id.homeViewPager)
        // The adapter returns the fragment instances held in the list, so each page always maps to
        // the same object, and its count is fragments.size.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        // setupWithViewPager makes one tab per adapter page, so tabCount is 4 and each index i is
        // valid in tabIconRes and tabTitle.
        findViewById<TabLayout>(R.id.homeTabLayout).setupWithViewPager(pager)
        for (i in 0 until findViewById<TabLayout>(R.id.homeTabLayout).tabCount) {
            // The TabLayout is passed as parent with attachToRoot false, so its layout params
            // apply, but the view is attached only when it is set as the tab's customView.
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_tab_home, findViewById<TabLayout>(R.id.homeTabLayout), false)

            itemView.findViewById<ImageView>(R.id.itemTabIcon).setImageResource(tabIconRes[i])
            itemView.findViewById<TextView>(R.id.itemTabTitle).text = tabTitle[i]

            findViewById<TabLayout>(R.id.homeTabLayout).getTabAt(i)?.customView = itemView
        }
        initTuijian()
        FileManager.start()
    }



    /**
     * The back press opens BackDialog instead of the default finish.
     */
    override fun onBackPressed() {
        BackDialog(this).show()
    }

    override fun initListener() {

    }

    private fun initTuijian() {
        // Closing the banner stores the close time, so it stays hidden for 24 hours. A close at
        // time T suppresses it until T + 86,400,000 ms. A stored 0 puts that limit far in the
        // past, so the banner is considered.
        if (SPUtil.getInstance().getLong("tui_jian_time") + DateUtils.DAY_IN_MILLIS > System.currentTimeMillis()) return
        val result = SPUtil.getInstance().getString("home_page")
        // With no cached "home_page" string, or JSON that yields null or no tuijian_screen,
        // nothing is shown.
        if (result != null) {
            val home = GsonUtils.parseObject<TypeBean>(result, TypeBean::class.java)
            home?.let {
                home.tuijian_screen?.let { tuijian_screen ->
                    if (!tuijian_screen.status) return
                    Glide.with(this)
                        .load(tuijian_screen.imageUrl)
                        .into(findViewById<ImageView>(R.id.tuijian))
                    findViewById<FrameLayout>(R.id.tuijianRoot).visibility = View.VISIBLE
                    // linkType is read once here, so the click handler uses the value from when
                    // the banner was built.
                    val linkType = tuijian_screen.linkType
                    findViewById<ImageView>(R.id.tuijian).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            MobclickAgent.onEvent(this@HomeActivity, "homepage_tuijian_screen_click")
                            when (linkType) {
                                LinkType.APK -> {
                                    // fileState lives in the companion object, so a download
                                    // started from an earlier HomeActivity instance still decides
                                    // what this click does.
                                    when (fileState) {
                                        FileState.notDownloaded -> {
                                            //判断是否下载
                                            AlertDialog.Builder(this@HomeActivity)
                                                .setMessage(getString(R.string.downloadApkAsk,tuijian_screen.name))
                                                .setNegativeButton(R.string.no, { _, _ -> })
                                                .setPositiveButton(R.string.yes, { _, _ ->
                                                    fileState = FileState.downloading
                                                    startDownload(tuijian_screen)
                                                }).show()
                                        }
                                        FileState.downloading -> {
                                            Toast.makeText(this@HomeActivity, R.string.downloading, Toast.LENGTH_SHORT)
                                                .show()
                                        }
                                        FileState.downloadComplete -> {
                                            // If the state is complete but file is null, the click
                                            // does nothing.
                                            file?.let {
                                                toAppOpenApkFile(it)
                                            }
                                        }
                                    }
                                }
                                LinkType.BMW -> {
                                    tuijian_screen.openBmw(this@HomeActivity)
                                }
                                LinkType.miniprogram -> {
                                    tuijian_screen.openMiniProgram()
                                }
                                else -> {}
                            }

                        }

                    })
                    findViewById<ImageView>(R.id.closeTuijian).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Hiding the banner and storing the current time starts the 24-hour
                            // suppression checked at the top of initTuijian.
                            findViewById<FrameLayout>(R.id.tuijianRoot).visibility = View.GONE
                            SPUtil.getInstance().putLong("tui_jian_time",System.currentTimeMillis())
                        }

                    })
                }

            }
        }
    }

    /**
     * These fields are process-wide and outlive any one activity. fileState is written both from
     * the download thread and from the UI thread.
     */
    companion object {
        private var file: File?=null
        private var fileState = FileState.notDownloaded
        /**
         * dir is resolved on first use, as an "apk" folder under the application's external cache
         * directory.
         */
        private val dir by lazy { File(BaseConstant.application.externalCacheDir, "apk") }
    }

    fun startDownload(settingItem: SettingItem) {
        Toast.makeText(this, R.string.downloading, Toast.LENGTH_SHORT).show()
        Thread{
            // as? gives a null connection for a URL that does not open an HttpURLConnection. Every
            // later call then skips, and responseCode is null, so the failure branch runs.
            val connection = URL(settingItem.url).openConnection() as? HttpURLConnection
            connection?.readTimeout = 5000
            connection?.connectTimeout = 5000
            connection?.setRequestProperty("Charset", "UTF-8")
            connection?.requestMethod = "GET"
            // runCatching turns a network error thrown by responseCode into null, so only an HTTP
            // 200 reaches the download branch.
            if (runCatching { connection?.responseCode }.getOrNull() == HttpURLConnection.HTTP_OK) {
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val list = settingItem.url.split("/")
                val fileName =if (list.isEmpty()) "ixravo.apk"
                else list[list.size-1]
                var fileOutputStream : OutputStream?=null
                var inputStream: InputStream?=null
                try {
                    val file1 = File(dir, fileName)
                    // The target is stored in the companion field, so a later click in the
                    // downloadComplete state can reopen it without downloading again.
                    file = file1
                    fileOutputStream = FileOutputStream(file1)
                    inputStream = connection!!.inputStream

                    // readBytes loads the whole response into memory, which is then written to the
                    // file in a single call.
                    fileOutputStream.write(inputStream.readBytes())
                    // Starting an activity has to happen on the UI thread. The installer is
                    // launched first, then the state becomes downloadComplete.
                    runOnUiThread {
                        file?.let {
                            toAppOpenApkFile(it)
                        }
                        fileState = FileState.downloadComplete

                    }
                }
                catch (e: Exception){
                    e.printStackTrace()
                    // Any exception resets the state to notDownloaded, so the next click offers
                    // the download again.
                    fileState = FileState.notDownloaded

                    runOnUiThread {
                        Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }
                finally {
                    // Both streams are closed whether the copy succeeded or failed.
                    inputStream?.close()
                    fileOutputStream?.close()
                }
            }
            else{
                // A non-200 response, an error thrown by responseCode, or a null connection all
                // reset the state so the user can retry.
                fileState = FileState.notDownloaded
                runOnUiThread {
                    Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()


    }

    /**
     * Returns without doing anything if the file is missing. Otherwise it opens the APK with
     * ACTION_VIEW through a content URI.
     */
    fun toAppOpenApkFile(file: File){
        if (!file.exists()){ return}
        val intent = Intent(Intent.ACTION_VIEW)
        // FileProvider.getUriForFile needs a provider declared with the authority packageName +
        // ".myProvider" that covers this cache path. Otherwise it throws.
        val uriForFile = FileProvider.getUriForFile(this,packageName+".myProvider",file)
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uriForFile,"application/vnd.android.package-archive")
        startActivity(intent)
    }

}
