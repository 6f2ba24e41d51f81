/*
 * Holds Robolectric tests of the cleaning tab. makeFile and installApp set up junk files in
 * external storage and a fake installed package. The tests then open HomeActivity, find its
 * CleanFragment, scan, and check how the junk is grouped and sized. They clean from the tab and
 * from the details page, and check GarbageBean and getSizeString on their own. Scans and cleans
 * finish asynchronously, so the tests wait on the tip text before asserting.
 */
package com.elmemex.cleaning

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.ui.activity.CleanActivity
import com.elmemex.cleaning.ui.activity.CompleteActivity
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.utils.getSizeString
import com.ixravo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Writes size zero bytes, so File.length equals size; the parent folders are created first, and
 * the File is returned for later existence checks. CleaningScreensTest uses it too.
 */
fun makeFile(path: String, size: Int) = File(Environment.getExternalStorageDirectory(), path).apply {
    parentFile!!.mkdirs()
    writeBytes(ByteArray(size))
}

/**
 * Registers a package with Robolectric's package manager; nonLocalizedLabel makes loadLabel return
 * label, which is how a junk group gets its app name.
 */
fun installApp(packageName: String, label: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
    PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })

@RunWith(RobolectricTestRunner::class)
class CleanTest {
    // Lazy, so the activity is built only after a test has made its files and packages; JUnit
    // creates a fresh instance for each test method.
    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }
    // single fails if home holds no CleanFragment or more than one.
    private val fragment by lazy { home.supportFragmentManager.fragments.filterIsInstance<CleanFragment>().single() }

    private fun text(id: Int) = fragment.view!!.findViewById<TextView>(id).text.toString()

    // The first click on clean starts a scan; its end shows as tipText changing to the details
    // text.
    private fun scan() {
        fragment.view!!.findViewById<View>(R.id.clean).performClick()
        waitUntil { text(R.id.tipText) == "查看详情" }
    }

    // Five files, with WeChat installed and QQ not. The WeChat files sum to 1000 + 500 = 1500
    // under the WeChat label. The ad download is 700. The two QQ files, 300 + 200 = 500, land in
    // the third section as two items because QQ is not installed. The total of 2700 bytes is 2700
    // / 1024 ≈ 2.64, which shows as "2.6" and "KB".
    @Test
    fun scanSortsJunkIntoSectionsAndCleanDeletesIt() {
        installApp("com.tencent.mm", "WeChat")
        val files = listOf(makeFile("tencent/MicroMsg/xlog/1.log", 1000), makeFile("android/data/com.tencent.mm/ImageCache/2", 500),
            makeFile("tencent/MobileQQ/log/3.log", 300), makeFile("tencent/MobileQQ/thumb/4", 200), makeFile("GDTDOWNLOAD/5.apk", 700))
        scan()
        val sections = CleanFragment.adapterData
        // The three section titles are expected in this exact order.
        assertEquals(listOf("缓存垃圾", "广告垃圾", "卸载残留"), sections.map { it.groupData!!.title })
        assertEquals(listOf(listOf("WeChat"), listOf("广点通"), listOf("QQ")), sections.map { s -> s.itemData.map { it.label } })
        assertEquals(listOf(listOf(1500L), listOf(700L), listOf(500L)), sections.map { s -> s.itemData.map { it.size } })
        // The QQ group keeps its two folders as separate items.
        assertEquals(2, sections[2].itemData.single().items.size)
        assertEquals("2.6" to "KB", text(R.id.sizeNumber) to text(R.id.sizeUnit))

        // With results on the page, the same button now cleans instead of scanning.
        fragment.view!!.findViewById<View>(R.id.clean).performClick()
        // The finished text joins the total with a space separator, "2.6 KB".
        waitUntil { text(R.id.tipText) == "已清理2.6 KB" }
        assertTrue(files.none { it.exists() })
        val complete = shadowOf(home).nextStartedActivity
        assertEquals(CompleteActivity::class.java.name, complete.component!!.className)
        // CompleteActivity gets the raw byte count, 2700, not the formatted string.
        assertEquals(2700L, complete.getLongExtra("size_key", 0))
    }

    // A single 2048-byte file under ByteDownload is cleaned from the details page. That clean must
    // also reset the tab to its start text and empty CleanFragment.adapterData.
    @Test
    fun detailsCleanDeletesAndResetsThePage() {
        val file = makeFile("ByteDownload/ad.apk", 2048)
        scan()
        fragment.view!!.findViewById<View>(R.id.tipTextRoot).performClick()
        // The details activity is built from the intent home actually started, so it carries
        // whatever extras the fragment put in.
        val details = Robolectric.buildActivity(CleanActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        details.findViewById<View>(R.id.action).performClick()
        // The tab is polled, so a clean started on another activity must reach it.
        waitUntil { text(R.id.tipText) == "点击扫描垃圾" }
        assertTrue(!file.exists() && CleanFragment.adapterData.isEmpty())
        assertEquals(2048L, shadowOf(details).nextStartedActivity.getLongExtra("size_key", 0))
    }

    // Checks the label order. An installed app's label beats the given name, an uninstalled
    // package keeps the given name, and both null give the fallback text. Checks that size sums
    // the files of every item, 100 + 50 + 30 = 180, across two items.
    @Test
    fun garbageBeanLabelFallsBackAndSizeSumsItsItems() {
        installApp("com.tencent.mm", "WeChat")
        assertEquals("WeChat", GarbageBean("com.tencent.mm", "微信").label)
        assertEquals("QQ", GarbageBean("com.tencent.mobileqq", "QQ").label)
        assertEquals("未知", GarbageBean(null, null).label)
        val bean = GarbageBean(null, "x")
        bean.addItem(GarbageItemBean("a", "").apply { addFile(makeFile("a/1", 100)); addFile(makeFile("a/2", 50)) })
        bean.addItem(GarbageItemBean("b", "").apply { addFile(makeFile("b/1", 30)) })
        assertEquals(180L, bean.size)
        assertEquals(2, bean.items.size)
    }

    // Covers 512 staying in bytes, 1536 becoming 1.5 KB with a comma separator, 2L shl 20 becoming
    // 2.0 MB and 3L shl 30 becoming 3.0 GB.
    @Test
    fun sizeStringPicksTheUnit() {
        assertEquals("512 B", getSizeString(512))
        assertEquals("1.5,KB", getSizeString(1536, splitFlag = ","))
        assertEquals("2.0 MB", getSizeString(2L shl 20))
        assertEquals("3.0 GB", getSizeString(3L shl 30))
    }
}
