/*
 * Drives MyFragment's tab and the screens it leads to, and checks which activity each tap starts,
 * what toasts show and which windows appear. Each test builds a real activity with setup(), clicks
 * views by id, and then reads back Robolectric's record of started intents, toasts and
 * window-manager views. Reading an intent from that record removes it, so each check sees a start
 * that no earlier check has used up.
 */
package com.elmemex.cleaning

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.manager.FloatBallManager
import com.elmemex.cleaning.service.GuardService
import com.elmemex.cleaning.ui.activity.AboutActivity
import com.elmemex.cleaning.ui.activity.DesktopZSActivity
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.fragment.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.elmemex.cleaning.ui.activity.FeedbackActivity as SettingsFeedbackActivity

@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the class name of a started intent from the application's shadow when from is null,
     * else from from's shadow; it throws when nothing was started, so a missing start fails the
     * test before the assertion.
     */
    private fun started(from: Activity? = null) = (if (from == null) shadowOf(app) else shadowOf(from)).nextStartedActivity.component!!.className

    @Test
    fun myTabEntriesOpenTheirScreensAndClearDefaultsOnceIn3Seconds() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // single() fails unless exactly one MyFragment is attached; its view exists because
        // setup() has already taken the activity through resume.
        val view = home.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().view!!
        view.findViewById<View>(R.id.rl_mine_feedback).performClick()
        // FeedbackActivity here is the feedback SDK's screen, not the settings screen imported as
        // SettingsFeedbackActivity.
        assertEquals(FeedbackActivity::class.java.name, started())
        view.findViewById<View>(R.id.rl_about_us).performClick()
        assertEquals(AboutActivity::class.java.name, started(home))
        view.findViewById<View>(R.id.floatSwitch).performClick()
        assertEquals(DesktopZSActivity::class.java.name, started(home))
        // Two taps in a row fall well within 3 seconds, so only the first may clear and show the
        // success toast; the count of 1 proves the second was ignored.
        view.findViewById<View>(R.id.rl_clean).performClick()
        view.findViewById<View>(R.id.rl_clean).performClick()
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun floatBallShowsAfterThePermissionOpensHomeHidesAndComesBackWithTheGuard() {
        // The float ball is the ImageView that the app adds straight to the window manager; the
        // shadow lists every view added that way, so the number of ImageViews tells whether the
        // ball is showing.
        fun balls() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .views.filterIsInstance<ImageView>()
        val screen = open(DesktopZSActivity::class.java)
        val switch = screen.findViewById<View>(R.id.floatBallSwitch)
        // With overlays not yet allowed, switching on asks for the overlay permission through
        // startActivityForResult instead of showing the ball.
        switch.performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals(1, balls().size)

        // Tapping the ball sets fromFloatBall and opens the com.ixravo.app HomeActivity, not the
        // HomeActivity of this package.
        balls().single().performClick()
        assertTrue(FloatBallManager.fromFloatBall)
        assertEquals(com.ixravo.app.ui.HomeActivity::class.java.name, started())

        switch.performClick()
        assertTrue(balls().isEmpty())
        // After switching off removes the ball, storing the switch as on and running
        // GuardService's start command must add it again without the screen being open.
        SPUtil.getInstance().putBoolean("float_ball_switch", true)
        Robolectric.buildService(GuardService::class.java).create().startCommand(0, 1)
        assertEquals(1, balls().size)
    }

    @Test
    fun agreementShowsThePrivacyPolicyOrTheTerms() {
        fun text(flag: String) = open(AgreementContentActivity::class.java, Intent().putExtra("agreement_flag", flag))
            .findViewById<TextView>(R.id.text).text.toString()
        assertEquals(app.getString(R.string.privacyContent), text("yingsi"))
        assertEquals(app.getString(R.string.termsContent), text("fuwu"))
    }

    @Test
    fun settingsFeedbackOpensTheFeedbackScreenAndCloses() {
        // The settings feedback screen only hands over to the feedback SDK's screen and finishes
        // itself during setup.
        assertTrue(open(SettingsFeedbackActivity::class.java).isFinishing)
        assertEquals(FeedbackActivity::class.java.name, started())
    }
}
