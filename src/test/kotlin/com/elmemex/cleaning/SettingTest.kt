/*
 * Exercises SettingActivity against the local config server: the link rows loaded from it, the APK
 * download and install handoff, the reward-video no-ad time and the clear-defaults row. The page
 * config is written into SPUtil as JSON before the screen opens. Asynchronous results are awaited
 * with waitUntil, which runs the main looper while other threads finish.
 */
package com.elmemex.cleaning

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.SettingItem
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.ui.activity.SettingActivity
import com.ixravo.app.ConfigServer
import com.ixravo.app.forgetFileProviderRoots
import com.ixravo.app.unreachableUrl
import com.ixravo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @Before
    fun useTheConfigServer() {
        // Set before every test so that the screen's requests go to the stub server, which starts
        // the first time baseUrl is read.
        BaseConstant.configBaseUrl = ConfigServer.baseUrl
    }

    /**
     * Stores only the incentive_video block of the setting page config, with status true or false,
     * and then opens a fresh screen; the result of putString is not used.
     */
    private fun settings(incentiveVideo: Boolean) = SPUtil.getInstance().putString("setting_page",
        """{"incentive_video":{"status":$incentiveVideo,"ad_origin":"toutiao_gdt","ad_percent":"1_3"}}""").let {
        open(SettingActivity::class.java)
    }

    private fun linkItems(screen: SettingActivity): List<View> {
        val root = screen.findViewById<LinearLayout>(R.id.myRoot)
        // The screen has 10 rows only once the link items have arrived; row 9 must still be the
        // xieyi row, so the three items sit at rows 6 to 8, just above it.
        waitUntil { root.childCount == 10 }
        assertEquals(R.id.xieyi, root.getChildAt(9).id)
        return (6..8).map { root.getChildAt(it) }
    }

    @Test
    fun linkItemsWithStatusTrueShowAboveTheLastRowAndOpenTheirLinks() {
        // Clears FileProvider's cached roots so that the install URI is built from this test's app
        // context.
        forgetFileProviderRoots()
        val screen = settings(false)
        val items = linkItems(screen)
        assertEquals(listOf("电池优化助手", "官方网站", "清理小程序"), items.map { it.findViewById<TextView>(R.id.describe).text })
        items[1].performClick()
        assertEquals("https://www.example.com/", shadowOf(screen).nextStartedActivity.dataString)

        // The first item is an APK: tapping it asks for confirmation, and the positive button
        // starts the download.
        items[0].performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var installer: Intent? = null
        // Polls until some activity is started and keeps the first intent seen, because the
        // installer opens only after the download finishes.
        waitUntil { shadowOf(screen).nextStartedActivity?.also { installer = it } != null }
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertEquals("com.ixravo.app.myProvider", installer!!.data!!.authority)
        // The downloaded bytes must be on disk at apk/demo.apk under the external cache directory.
        assertTrue(File(screen.externalCacheDir, "apk/demo.apk").length() > 0)
    }

    @Test
    fun apkDownloadFailsOfflineAndCanBeTriedAgain() {
        // Calls startDownload directly with an address where nothing listens; after the failure
        // toast, the shared fileState must be back at notDownloaded so that a later tap can
        // download again.
        settings(false).startDownload(SettingItem(url = unreachableUrl()))
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertEquals(FileState.notDownloaded, SettingActivity.fileState)
    }

    @Test
    fun rewardVideosGiveNoAdTimeThatAddsUp() {
        // With status false in the config, the no-ad row stays hidden.
        assertEquals(View.GONE, settings(false).findViewById<View>(R.id.noAd).visibility)
        val screen = settings(true)
        val noAd = screen.findViewById<View>(R.id.noAd)
        val ad = screen.findViewById<FrameLayout>(R.id.frameLayoutAd)
        // With status true, the row shows and the ad frame holds one view, the stub's ad
        // placeholder.
        assertEquals(View.VISIBLE to 1, noAd.visibility to ad.childCount)

        noAd.performClick()
        // The stub reward video rewards on the next main-looper turn, so the count of watched
        // videos stored in SPUtil reaches 1.
        waitUntil { SPUtil.getInstance().getInt("see_video_count_key", 0) == 1 }
        val time = screen.findViewById<TextView>(R.id.noAdTime)
        // One video gives one hour, and the display counts down, so either 59 minutes or a full
        // hour is accepted, depending on whether a minute boundary passed.
        assertTrue(time.text in setOf("剩余0小时59分钟", "剩余1小时0分钟"))
        assertEquals("恭喜获得免广告时长 1小时" to 0, ShadowToast.getTextOfLatestToast() to ad.childCount)
        noAd.performClick()
        waitUntil { SPUtil.getInstance().getInt("see_video_count_key", 0) == 2 }
        // A second video adds another hour to the time left, giving 1 hour 59 minutes or 2 hours.
        assertTrue(time.text in setOf("剩余1小时59分钟", "剩余2小时0分钟"))
        // A newly opened screen, still inside the no-ad time, leaves its banner frame empty.
        assertEquals(0, settings(true).findViewById<FrameLayout>(R.id.bannerAd).childCount)
    }

    @Test
    fun clearDefaultsIgnoresATapWithin3Seconds() {
        val row = settings(false).findViewById<View>(R.id.cleanOpen)
        // The second tap falls inside the 3-second window and is ignored, so exactly one toast is
        // shown.
        row.performClick()
        row.performClick()
        assertEquals("清除成功" to 1, ShadowToast.getTextOfLatestToast() to ShadowToast.shownToastCount())
    }
}
