/*
 * Turns the battery broadcast's health, temperature, voltage and technology extras, plus the level
 * from the base class, into lines of text. BatteryReceiverFragment calls describe for the first
 * reading and for each change.
 */
package com.ixravo.module_battery.ui.fragment

import android.content.Intent
import android.os.BatteryManager

/** Level, health, temperature, voltage and technology of the battery. */
class BatteryInfoFragment : BatteryReceiverFragment() {
    override fun describe(battery: Intent): String {
        // A missing extra defaults to 0, which matches none of the health constants and falls to
        // the else text.
        val health = when (battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "损坏"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "电压过高"
            BatteryManager.BATTERY_HEALTH_COLD -> "过冷"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "故障"
            else -> "未知"
        }
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
        val temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
        // Voltage is shown unchanged in millivolts; a missing technology string falls back to the
        // same text as an unknown health.
        return "电量：${level(battery)}%\n健康：$health\n温度：$temperature°C\n" +
                "电压：${battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)} mV\n" +
                "技术：${battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "未知"}"
    }
}
