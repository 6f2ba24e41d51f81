/*
 * Tests the single-list clean screens and the clean tab's counters, and defines the helpers open,
 * rows and cleanRows that CleaningHomeTest also uses. Each test creates files with makeFile, opens
 * a screen, and checks the row text or the summary. It then checks rows by name prefix, presses
 * action, and waits for the files to disappear, since deletion is asynchronous.
 */
package com.elmemex.cleaning

import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.service.NotificationCleanService
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.NotificationCleanActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity2
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.ixravo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * setup runs create, start, resume and visible, so the returned activity is fully on screen.
 */
fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(cls, intent).setup().get()

/**
 * Row text is each adapter item's toString, so a test sees whatever text a row type produces, such
 * as a label followed by a size.
 */
fun rows(screen: Activity) = screen.findViewById<ListView>(R.id.listView).let { list ->
    (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
}

/** Checks the rows that start with one of names, and cleans. */
fun cleanRows(screen: Activity, vararg names: String) {
    val list = screen.findViewById<ListView>(R.id.listView)
    // Every row is set explicitly, checked if it starts with any of the names and unchecked
    // otherwise, so rows checked at the start are cleared. The match is by prefix, so "a.mp4"
    // would also check "a.mp4.x".
    rows(screen).forEachIndexed { i, row -> list.setItemChecked(i, names.any { row.startsWith(it) }) }
    screen.findViewById<View>(R.id.action).performClick()
}

@RunWith(RobolectricTestRunner::class)
class CleaningScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The QQ screen lists its log row at 300 B and an empty thumbnail row at 0 B. The WeChat rows
     * start checked, so pressing action without choosing deletes both WeChat files and leaves the
     * QQ file alone.
     */
    @Test
    fun weChatAndQqCleanTheirJunkFolders() {
        val weChat = listOf(makeFile("tencent/MicroMsg/xlog/a", 100), makeFile("tencent/MicroMsg/CheckResUpdate/b", 200))
        val qqFile = makeFile("tencent/MobileQQ/log/c", 300)
        assertEquals(listOf("日志  300 B", "缩略图  0 B"), rows(open(WeChatAndQQCleanActivity::class.java, Intent().putExtra("key", "qq"))))
        val screen = open(WeChatAndQQCleanActivity::class.java, Intent().putExtra("key", "we_chat"))
        assertEquals(listOf("日志  100 B", "缓存  200 B"), rows(screen))
        screen.findViewById<View>(R.id.action).performClick()
        // Waits until every WeChat file is gone before checking that the QQ file survived.
        waitUntil { weChat.none { it.exists() } }
        assertTrue(qqFile.exists())
    }

    /**
     * Two short videos of 100 and 50 bytes in different app folders give the summary "2 items, 150
     * B" in the app's wording; only the chosen one is deleted.
     */
    @Test
    fun shortVideosDeleteTheChosenOnes() {
        val chosen = makeFile("gifshow/.files/a.mp4", 100)
        val other = makeFile("Android/data/com.ss.android.ugc.aweme/cache/video/b.mp4", 50)
        val screen = open(ShortVideoDesActivity2::class.java)
        assertEquals("2项，共150 B", screen.findViewById<TextView>(R.id.summary).text)
        cleanRows(screen, "a.mp4")
        waitUntil { !chosen.exists() }
        assertTrue(other.exists())
    }

    @Test
    fun photoCleanDeletesTheChosenScannedImages() {
        val chosen = makeFile("DCIM/Camera/p.jpg", 10)
        makeFile("Pictures/q.png", 20)
        // FileManager.start scans storage and fills PhotoCleanActivity.cachePhoto, and the screen
        // is opened only after the scan completes.
        FileManager.start()
        waitUntil { FileManager.isComplete() }
        val screen = open(PhotoCleanActivity::class.java)
        // Both the .jpg in DCIM/Camera and the .png in Pictures count as images.
        assertEquals(2, rows(screen).size)
        cleanRows(screen, "p.jpg")
        // The deleted file must also leave the rows, which drop to one.
        waitUntil { !chosen.exists() && rows(screen).size == 1 }
        // The shared cache keeps only the image that was not chosen.
        assertEquals(listOf("q.png"), PhotoCleanActivity.cachePhoto.map { it.file.name })
    }

    /**
     * Without access, the screen sends the user to the listener settings. Once the secure setting
     * lists the service's component, that redirect stops. The screen then shows the other app's
     * notification but not this app's, and action empties the list.
     */
    @Test
    fun notificationCleanNeedsAccessThenClearsOtherAppsNotifications() {
        val noAccess = open(NotificationCleanActivity::class.java)
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(noAccess).nextStartedActivity.action)

        // Writing the flattened component into enabled_notification_listeners is what grants
        // access here.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationCleanService::class.java).flattenToString())
        val service = Robolectric.setupService(NotificationCleanService::class.java)
        // Called by hand, since no system binds the service in this test.
        service.onListenerConnected()
        shadowOf(service).addActiveNotification("com.other", 1, Notification.Builder(app, "c").setContentTitle("Hi").build())
        shadowOf(service).addActiveNotification(app.packageName, 2, Notification.Builder(app, "c").setContentTitle("Own").build())
        val screen = open(NotificationCleanActivity::class.java)
        // The access check now passes, so no settings screen is started.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(listOf("com.other: Hi"), rows(screen))
        screen.findViewById<View>(R.id.action).performClick()
        // The list must be empty right after the click, because refresh runs in the same handler.
        assertEquals(emptyList<String>(), rows(screen))
    }

    /**
     * A fake app with a 2048-byte APK must show as "Game  2.0 KB", and tapping it must start
     * ACTION_DELETE for its package.
     */
    @Test
    fun softwareManagerListsUserAppsAndUninstalls() {
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = "com.example.game"
            it.applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.game"; nonLocalizedLabel = "Game"; sourceDir = makeFile("game.apk", 2048).path
            }
        })
        val screen = open(SoftwareManagerActivity::class.java)
        // The row is found by its text, since other installed user apps may also be listed.
        val index = rows(screen).indexOf("Game  2.0 KB")
        val list = screen.findViewById<ListView>(R.id.listView)
        // performItemClick calls the list's item listener with that position.
        list.performItemClick(null, index, 0)
        val uninstall = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE to "package:com.example.game", uninstall.action to uninstall.dataString)
    }

    /**
     * Two images and three short videos are made before home opens. The tab's counters fill in
     * asynchronously, hence the wait. The "_oppo" channel must turn the software entry's title
     * into the installer-package wording.
     */
    @Test
    fun cleanTabCountsPicturesAndShortVideosAndNamesTheSoftwareEntryByChannel() {
        makeFile("DCIM/Camera/1.jpg", 1)
        makeFile("DCIM/Camera/2.png", 1)
        (1..3).forEach { makeFile("gifshow/.files/$it.mp4", 1) }
        // The channel is a static value and must be set before HomeActivity is built.
        BaseConstant.channel = "_oppo"
        val home = open(HomeActivity::class.java)
        val view = home.supportFragmentManager.fragments.filterIsInstance<CleanFragment>().single().view!!
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.pictureDescribe) == "2张图片" && text(R.id.shortVideoDescribe) == "3个短视频文件" }
        assertEquals("安装包管理", text(R.id.softwareTitle))
    }
}
