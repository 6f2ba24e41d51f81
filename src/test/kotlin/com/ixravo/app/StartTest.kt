/*
 * Checks the launcher path: the splash activity must finish and open HomeActivity whether or not
 * the config server answers. With the server up, the page configs it serves end up in SPUtil. With
 * it down, nothing is stored and the app still starts.
 */
package com.ixravo.app

import android.app.Activity
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.SPUtil
import com.ixravo.app.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** Starts the launcher as the system does and returns the activity that it opened. */
    private fun launch(): String {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(cls, intent).setup().get()
        waitUntil { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun launcherStoresThePagesAdConfigAndOpensHome() {
        BaseConstant.configBaseUrl = ConfigServer.baseUrl
        assertEquals(HomeActivity::class.java.name, launch())
        // The configs fetched while the splash runs are saved under home_page and setting_page.
        assertTrue(SPUtil.getInstance().getString("home_page")!!.contains("tuijian_screen"))
        assertTrue(SPUtil.getInstance().getString("setting_page")!!.contains("toutiao_gdt"))
    }

    @Test
    fun launcherOpensHomeWithTheServerDown() {
        // An address where nothing listens makes every config request fail.
        BaseConstant.configBaseUrl = "http://127.0.0.1:1/"
        assertEquals(HomeActivity::class.java.name, launch())
        // A failed fetch leaves home_page unset rather than storing some other value.
        assertNull(SPUtil.getInstance().getString("home_page"))
    }
}
