/*
 * Checks the battery app's home screen: its four tabs and pages, the battery and charge pages
 * driven by the battery broadcast, the memory and storage page, the exit confirmation, and the
 * recommendation popup with its APK download. Each test builds HomeActivity fresh and feeds it
 * input through Robolectric shadows (sticky broadcasts, memory info, StatFs stats) or through
 * SPUtil. The result is read from each page's infoText. Downloads and scans are awaited with
 * waitUntil, which runs the main looper between polls.
 */
package com.ixravo.app

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.ixravo.app.ui.HomeActivity
import com.ixravo.module_battery.ui.fragment.BatteryInfoFragment
import com.ixravo.module_battery.ui.fragment.ChargeFragment
import com.ixravo.module_battery.ui.fragment.StorageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BatteryHomeTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so the pager and its fragments
     * exist when it returns.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun page(home: HomeActivity, position: Int): String {
        home.findViewById<ViewPager>(R.id.homeViewPager).currentItem = position
        // waitUntil { true } runs the main looper once, so the page switch and any posted updates
        // happen before the text is read.
        waitUntil { true }
        // The fragment has to be the one the pager shows: its view is read with !!, so a fragment
        // without a view fails here.
        val fragment = (home.findViewById<ViewPager>(R.id.homeViewPager).adapter as FragmentPagerAdapter).getItem(position)
        return fragment.view!!.findViewById<TextView>(R.id.infoText).text.toString()
    }

    private fun dialogButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

    @Test
    fun fourTabsWithTheirPages() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.homeTabLayout)
        // Titles come from each tab's custom view, not from the tab's own text.
        assertEquals(listOf("你的电池", "充电", "空间清理", "内存状态"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.itemTabTitle).text })
        val adapter = home.findViewById<ViewPager>(R.id.homeViewPager).adapter as FragmentPagerAdapter
        assertEquals(listOf(BatteryInfoFragment::class.java, ChargeFragment::class.java, CleanFragment::class.java, StorageFragment::class.java),
            (0 until adapter.count).map { adapter.getItem(it).javaClass })
    }

    @Test
    fun batteryAndChargeFollowTheBatteryBroadcast() {
        // Level 40 of scale 50 must show as 80%, and temperature 305, given in tenths of a degree,
        // as 30.5°C.
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
            .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        // Sent as sticky before the activity exists, so the receiver that the activity registers
        // gets this intent at once.
        app.sendStickyBroadcast(battery)
        val home = home()
        assertEquals("电量：80%\n健康：良好\n温度：30.5°C\n电压：4012 mV\n技术：Li-ion", page(home, 0))
        assertEquals("状态：充电中\n电源：USB\n电量：80%", page(home, 1))

        // A new sticky broadcast reaches the screen that is already running: level 50 of scale 50
        // gives 100%, and plugged 0 gives the not-connected text.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 50)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        assertEquals("电量：100%\n健康：过热\n温度：30.5°C\n电压：4012 mV\n技术：Li-ion", page(home, 0))
        assertEquals("状态：未充电\n电源：未接电源\n电量：100%", page(home, 1))
    }

    @Test
    fun storageShowsMemoryAndInternalStorage() {
        // availMem is 1536 MiB and must show as 1.5 GB; totalMem is 4 GiB and must show as 4.0 GB,
        // so the page divides by 1024 at each unit step.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { availMem = 1536L shl 20; totalMem = 4L shl 30 })
        // Registers the data directory as 1000 blocks, 500 of them free and 250 available. With
        // the shadow's 4096-byte blocks, available is 250 × 4096 = 1,024,000 bytes, shown as
        // 1000.0 KB, and total is 1000 × 4096 = 4,096,000 bytes, about 3.9 MB; the free count
        // appears nowhere in the text.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250)
        assertEquals("内存可用：1.5 GB\n内存总量：4.0 GB\n存储可用：1000.0 KB\n存储总量：3.9 MB", page(home(), 3))
    }

    @Test
    fun backAsksBeforeLeaving() {
        val home = home()
        // Back opens a confirmation dialog instead of leaving; the negative button keeps the
        // activity and the positive button finishes it.
        home.onBackPressed()
        dialogButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        assertFalse(home.isFinishing)
        home.onBackPressed()
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertTrue(home.isFinishing)
    }

    /**
     * Stores a home_page config with one tuijian_screen entry. status decides whether the popup
     * shows, and url is what its download fetches, by default the stub server's demo APK.
     */
    private fun storeHomePage(status: Boolean, url: String = "${ConfigServer.baseUrl}files/demo.apk") = SPUtil.getInstance().putString("home_page",
        """{"tuijian_screen":{"name":"推荐","url":"$url",
        "imageUrl":"${ConfigServer.baseUrl}files/tuijian.png","linkType":"APK","status":$status}}""")

    private fun popup(home: HomeActivity) = home.findViewById<View>(R.id.tuijianRoot).visibility

    @Test
    fun popupShowsByStatusAndStaysClosedForADay() {
        storeHomePage(true)
        val home = home()
        assertEquals(View.VISIBLE, popup(home))
        // Closing hides the popup, and a new home screen keeps it hidden, so the close is
        // remembered across screens.
        home.findViewById<View>(R.id.closeTuijian).performClick()
        assertEquals(View.GONE, popup(home))
        assertEquals(View.GONE, popup(home()))
        // Moving the stored close time back 25 hours (90,000,000 ms), past one day, lets the popup
        // show again.
        SPUtil.getInstance().putLong("tui_jian_time", System.currentTimeMillis() - 25 * 3600 * 1000L)
        assertEquals(View.VISIBLE, popup(home()))
        // status false hides the popup even though more than a day has passed.
        storeHomePage(false)
        assertEquals(View.GONE, popup(home()))
    }

    @Test
    fun popupDownloadsTheApkAndOpensTheInstaller() {
        // Clears FileProvider's cached roots before the download needs an install URI.
        forgetFileProviderRoots()
        storeHomePage(true)
        val home = home()
        home.findViewById<View>(R.id.tuijian).performClick()
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var installer: Intent? = null
        // Polls for the installer intent and keeps the first one seen, because it is started only
        // once the download is done.
        waitUntil { shadowOf(home).nextStartedActivity?.also { installer = it } != null }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertEquals("com.ixravo.app.myProvider", installer!!.data!!.authority)
        assertTrue(File(home.externalCacheDir, "apk/demo.apk").length() > 0)
    }

    @Test
    fun popupDownloadFailsOfflineAndCanBeTriedAgain() {
        storeHomePage(true, unreachableUrl())
        val home = home()
        home.findViewById<View>(R.id.tuijian).performClick()
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败" }
        // After the failure, a second tap shows the confirmation dialog again, so the download can
        // be retried.
        home.findViewById<View>(R.id.tuijian).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun spaceTabScansAgainAfterThePagerRebuildsItsView() {
        val pager = home().findViewById<ViewPager>(R.id.homeViewPager)
        // Going to page 2, away to page 0 and back makes the pager, which keeps by default one
        // page on each side, drop page 2's view and build it again.
        for (position in listOf(2, 0, 2)) pager.currentItem = position
        val view = (pager.adapter as FragmentPagerAdapter).getItem(2).view!!
        view.findViewById<View>(R.id.clean).performClick()
        // The scan must still finish on the rebuilt view, with its tip text ending as the details
        // prompt.
        waitUntil { view.findViewById<TextView>(R.id.tipText).text == "查看详情" }
    }
}
