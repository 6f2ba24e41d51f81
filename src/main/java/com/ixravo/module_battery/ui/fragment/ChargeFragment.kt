/*
 * Turns the charge status, the power source and the level into text. The base class shows it and
 * refreshes it on every battery change.
 */
package com.ixravo.module_battery.ui.fragment

import android.content.Intent
import android.os.BatteryManager

/** Whether the battery charges, from what, and its level. */
class ChargeFragment : BatteryReceiverFragment() {
    override fun describe(battery: Intent): String {
        // Only charging and full get their own text; discharging, not charging, unknown and a
        // missing extra all fall to the else text.
        val status = when (battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
            BatteryManager.BATTERY_STATUS_FULL -> "已充满"
            else -> "未充电"
        }
        // 0 means no power source; any source other than the three listed also falls to the else
        // text.
        val plug = when (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            BatteryManager.BATTERY_PLUGGED_AC -> "交流电源"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
            else -> "未接电源"
        }
        return "状态：$status\n电源：$plug\n电量：${level(battery)}%"
    }
}
