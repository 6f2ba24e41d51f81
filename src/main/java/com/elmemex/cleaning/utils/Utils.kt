/*
 * Holds small shared helpers: size formatting, listing every file under a folder through
 * FileManager, installed package names, and clearing this app's preferred-activity defaults.
 */
package com.elmemex.cleaning.utils

import android.content.Context
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.file.FileManager
import java.io.File
import java.util.Locale

private val SIZE_UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

/** size in its largest unit, number and unit joined by splitFlag: "512 B", "1.5,MB". */
fun getSizeString(size: Long, splitFlag: String = " "): String {
    var value = size.toDouble()
    var unit = 0
    // Divides by 1024 while a larger unit remains: 1536 gives 1.5 at unit KB. Values past the TB
    // range stay in TB.
    while (value >= 1024 && unit < SIZE_UNITS.lastIndex) {
        value /= 1024
        unit++
    }
    // Bytes print as a whole number without decimals; other units get one decimal with a dot
    // because of Locale.US, so 2L shl 20 gives "2.0 MB".
    val number = if (unit == 0) size.toString() else String.format(Locale.US, "%.1f", value)
    return number + splitFlag + SIZE_UNITS[unit]
}

/** Adds every file under dir to list. */
fun getDirFile(dir: File, list: ArrayList<File>) {
    // addAll keeps whatever list already held, so callers can gather several folders into one
    // list.
    list.addAll(FileManager.scanDirFile(listOf(dir), { this }, { true }, Int.MAX_VALUE))
}

fun getInstallAppPackageName(): List<String> =
    BaseConstant.application.packageManager.getInstalledPackages(0).map { it.packageName }

/** Clears the "open with" defaults that were set for this app. */
fun cleanOpenFile(context: Context = BaseConstant.application) {
    // Only this app's own preferred activities are cleared.
    context.packageManager.clearPackagePreferredActivities(context.packageName)
}
