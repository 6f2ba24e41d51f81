/*
 * Resolves its icon and label once at construction through the package manager of
 * BaseConstant.application. It collects GarbageItemBean entries whose fileLength adds up in size.
 * isCheck and bitmap are plain state that callers set.
 */
package com.elmemex.cleaning.bean

import android.graphics.Bitmap
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.R
import java.util.LinkedList

/**
 * Groups junk items under one package name or title; size is the running total of the added items'
 * fileLength.
 */
class GarbageBean(val packageName: String?, title: String?, val isApk: Boolean = false) {
    /**
     * The list is created only when it is first touched.
     */
    private val linkedItems: LinkedList<GarbageItemBean> by lazy { LinkedList<GarbageItemBean>() }
    var size: Long = 0L
    val icon = packageName?.let {
        try {
            // The icon is null when packageName is null or the package is not installed, since
            // getPackageInfo then throws and the catch returns null.
            BaseConstant.application.packageManager?.getPackageInfo(it, 0)?.applicationInfo?.loadIcon(BaseConstant.application.packageManager)
        } catch (e: Exception) {
            null
        }
    }
    /**
     * Label tries the installed app's label first, then title, then the unknown string; a missing
     * package throws and falls through to title.
     */
    var label = packageName?.let {
            try {
                BaseConstant.application.packageManager?.getPackageInfo(it, 0)?.applicationInfo?.loadLabel(BaseConstant.application.packageManager)?.toString()
            } catch (e: Exception) {
                null
            }
        } ?: title ?: BaseConstant.application.getString(R.string.unknow)
    var isCheck = false  //是否被选中清理了
    var bitmap : Bitmap? = null
    /**
     * Example: adding items of 1,024 and 2,048 bytes leaves size at 3,072.
     */
    fun addItem(item : GarbageItemBean): Boolean {
        // size grows only when the add succeeds, so it stays equal to the sum of the held items'
        // lengths.
        return linkedItems.add(item).also {
            if (it) {
                size += item.fileLength
            }
        }
    }

    /**
     * Returns a new list, so callers cannot change the held items.
     */
    val items: List<GarbageItemBean> get() = linkedItems.toList()
}
