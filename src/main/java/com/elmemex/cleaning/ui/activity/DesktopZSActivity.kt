/*
 * Mirrors the stored switch and turns the ball on or off. When overlay permission is missing on
 * API 23 or later, it opens the system permission screen and settles the switch from the result.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.manager.FloatBallManager
import kotlinx.android.synthetic.main.act_desktop_zs_clean.*

/** The floating ball's switch; turning it on asks for the overlay permission where it is missing. */
class DesktopZSActivity : BaseActivity2() {
    private val manager = FloatBallManager.instance

    override fun getLayoutId(): Int = R.layout.act_desktop_zs_clean

    override fun initView() {
        setContentText(R.string.desktopDisplay)
        // This runs before initListener, so restoring the state does not fire the listener.
        floatBallSwitch.isChecked = manager.isFloatBallSwitch()
    }

    override fun initListener() {
        floatBallSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // The preference is not written here. onActivityResult decides once the permission
                // screen returns.
                startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), 101)
            } else {
                manager.setFloatBallSwitch(isChecked)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            // Below API 23 no permission is needed, so the result counts as allowed.
            val allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)
            manager.setFloatBallSwitch(allowed)
            // Setting isChecked re-enters the listener only on a change. Turning it off repeats
            // setFloatBallSwitch(false), and hide then finds no ball.
            floatBallSwitch.isChecked = allowed
        }
    }
}
