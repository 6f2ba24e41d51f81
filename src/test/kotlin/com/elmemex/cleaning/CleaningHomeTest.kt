/*
 * Holds Robolectric tests of HomeActivity: its locale and three tabs, the desktop tip dialog, and
 * the return to the clean tab from the float ball. They also cover a recommended download failing
 * offline, the two entries of the common tab, and the album preview leading to a deletion in
 * PhotoActivity. open, rows and cleanRows are the top-level helpers of CleaningScreensTest.
 */
package com.elmemex.cleaning

import android.content.Intent
import android.graphics.Bitmap
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.manager.FloatBallManager
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.PhotoActivity
import com.elmemex.cleaning.ui.activity.PhotoAndVideoManagerActivity
import com.elmemex.cleaning.ui.fragment.CommonlyFragment
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.view.OpenDesktopViewTipDialog
import com.ixravo.app.unreachableUrl
import com.ixravo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CleaningHomeTest {
    /**
     * The tip dialog must show on the first launch only, its open button must lead to the overlay
     * permission settings, and a resume with fromFloatBall set must return the pager to the first
     * tab.
     */
    @Test
    fun homeShowsThreeTabsTheDesktopTipOnceAndTheCleanTabFromTheBall() {
        // The controller is kept so the same activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        // Expects HomeActivity's startup to leave the application configuration on Locale.US.
        assertEquals(Locale.US, RuntimeEnvironment.getApplication().resources.configuration.locales[0])
        val tabs = home.findViewById<TabLayout>(R.id.tableLayout)
        // Titles are read from each tab's custom view, not from the tab's own text.
        assertEquals(listOf("清理", "常用", "我的"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text })
        // The cast fails if any other dialog was shown after the tip.
        val tip = ShadowDialog.getLatestDialog() as OpenDesktopViewTipDialog
        assertTrue(tip.isShowing)
        tip.findViewById<View>(R.id.open).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).nextStartedActivity.action)
        // A second HomeActivity must not show the tip again, so the shown-dialog count stays 1
        // across activity instances.
        open(HomeActivity::class.java)
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        val pager = home.findViewById<ViewPager>(R.id.viewPage)
        // Page 2 is chosen first so that the jump back to 0 can be seen.
        pager.currentItem = 2
        FloatBallManager.fromFloatBall = true
        // Only a resume with fromFloatBall set must switch the pager to the clean tab.
        controller.pause().resume()
        assertEquals(0, pager.currentItem)
    }

    /**
     * The "home_page" preference holds one recommended APK entry. Its url comes from
     * unreachableUrl, so the download fails without any network.
     */
    @Test
    fun recommendedDownloadFailsOfflineAndCanBeTriedAgain() {
        SPUtil.getInstance().putString("home_page", """{"tuijian_screen":{"name":"推荐","url":"${unreachableUrl()}","linkType":"APK","status":true}}""")
        val home = open(HomeActivity::class.java)
        home.findViewById<View>(R.id.tuijian).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The failure shows as a toast, and the test waits for it because the download runs
        // asynchronously.
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败" }
        // fileState returns to notDownloaded, which lets the user try the download again.
        assertEquals(FileState.notDownloaded, HomeActivity.fileState)
    }

    /**
     * Each entry must pass its KEY value, "photo" or "video", and the video intent must open the
     * manager on its video page.
     */
    @Test
    fun commonlyEntriesOpenTheAlbumAndVideoPages() {
        val home = open(HomeActivity::class.java)
        val view = home.supportFragmentManager.fragments.filterIsInstance<CommonlyFragment>().single().view!!
        view.findViewById<View>(R.id.albumManagement).performClick()
        assertEquals("photo", shadowOf(home).nextStartedActivity.getStringExtra(PhotoAndVideoManagerActivity.KEY))
        view.findViewById<View>(R.id.videoManagement).performClick()
        val videoPage = shadowOf(home).nextStartedActivity
        assertEquals("video", videoPage.getStringExtra(PhotoAndVideoManagerActivity.KEY))
        // The exact intent the fragment started is reused, so the test checks what the real launch
        // produces.
        val videos = open(PhotoAndVideoManagerActivity::class.java, videoPage)
        assertEquals(videos.findViewById<View>(R.id.video), videos.findViewById<ViewSwitcher>(R.id.viewSwitcher).currentView)
    }

    /**
     * A real image is written so that preview decoding succeeds. The name ends in .jpg while the
     * bytes are PNG, which works because matching looks only at names.
     */
    @Test
    fun albumPreviewsTheFirstPictureAndPhotoActivityDeletesTheChosen() {
        val picture = File(Constant.CAMERA, "a.jpg").apply { parentFile!!.mkdirs() }
        picture.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val manager = open(PhotoAndVideoManagerActivity::class.java, Intent().putExtra(PhotoAndVideoManagerActivity.KEY, "photo"))
        assertEquals(manager.findViewById<View>(R.id.picture), manager.findViewById<ViewSwitcher>(R.id.viewSwitcher).currentView)
        val preview = manager.findViewById<ImageView>(R.id.cameraPictureIcon)
        val placeholder = manager.findViewById<ImageView>(R.id.screenshotPictureIcon).drawable.constantState
        // The preview loads asynchronously. With no screenshots present, the screenshot icon's
        // drawable serves as the placeholder to compare against.
        waitUntil { preview.drawable?.constantState.let { it != null && it != placeholder } }

        manager.findViewById<View>(R.id.cameraPicture).performClick()
        // The camera entry starts PhotoActivity, whose title must be the album title.
        val photos = open(PhotoActivity::class.java, shadowOf(manager).nextStartedActivity)
        assertEquals("我的相册", photos.supportActionBar!!.title)
        assertEquals(1, rows(photos).size)
        // Checks the single row and presses action; the deletion ends later, hence the wait.
        cleanRows(photos, "a.jpg")
        waitUntil { !picture.exists() }
    }
}
