/*
 * Keeps the floating ball's switch in preferences and adds or removes the ball as an overlay
 * window attached to the application context. A tap on the ball opens HomeActivity and sets
 * fromFloatBall. One lazily created instance holds the current view.
 */
package com.elmemex.cleaning.manager

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.R

/**
 * The floating ball over other apps: its switch is remembered, and a tap opens the home.
 */
class FloatBallManager private constructor() {
    private var ball: View? = null
    /**
     * The window manager is looked up again on every access, never cached.
     */
    private val windowManager get() = BaseConstant.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun isFloatBallSwitch() = SPUtil.getInstance().getBoolean(SWITCH_KEY, false)

    fun setFloatBallSwitch(on: Boolean) {
        SPUtil.getInstance().putBoolean(SWITCH_KEY, on)
        // The switch is saved even when show cannot add the ball for lack of permission, so the
        // stored value may read on while no ball is shown.
        if (on) show() else hide()
    }

    private fun show() {
        val context = BaseConstant.application
        // A ball already attached to the application context means it is showing, so repeated
        // calls add nothing.
        if (ball?.context === context) return
        // From API 23 an overlay needs the draw-over-apps permission; without it, show returns
        // silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) return
        val view = ImageView(context)
        view.setImageResource(R.mipmap.float_ball)
        view.setOnClickListener {
            // The flag is set before the start so the home can tell it was opened from the ball.
            // NEW_TASK is required because the context is the application.
            fromFloatBall = true
            context.startActivity(Intent(context, ActivityList.HomeActivity.cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_PHONE.
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        windowManager.addView(view, params)
        ball = view
    }

    private fun hide() {
        // Does nothing when no ball is showing.
        ball?.let { windowManager.removeView(it) }
        ball = null
    }

    companion object {
        private const val SWITCH_KEY = "float_ball_switch"
        val instance by lazy { FloatBallManager() }
        var fromFloatBall = false
    }
}
