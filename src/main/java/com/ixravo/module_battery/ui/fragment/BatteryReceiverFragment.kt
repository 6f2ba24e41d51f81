/*
 * Shows what describe makes of the battery-changed broadcast. Registering the receiver returns the
 * current sticky intent right away, so text appears before any change arrives; the same receiver
 * rewrites it on each later broadcast. The registration in initView is paired with the
 * unregistration in onDestroyView.
 */
package com.ixravo.module_battery.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.elmemex.base.baseclass.BaseFragment2
import com.ixravo.app.R
import kotlinx.android.synthetic.main.frag_info_battery.*

/** Shows what describe makes of the sticky battery broadcast, and again on each change. */
abstract class BatteryReceiverFragment : BaseFragment2() {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The safe call leaves the text alone when infoText is not available.
            infoText?.text = describe(intent)
        }
    }

    abstract fun describe(battery: Intent): String

    override fun getLayoutId(): Int = R.layout.frag_info_battery

    override fun initView() {
        super.initView()
        // registerReceiver returns the sticky intent, or null when there is none, in which case
        // the layout's text stays.
        context!!.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { infoText.text = describe(it) }
    }

    override fun onDestroyView() {
        // Pairs with the registration in initView; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context!!.unregisterReceiver(receiver)
        super.onDestroyView()
    }

    /** The level in percent. */
    protected fun level(battery: Intent) =
        battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
}
