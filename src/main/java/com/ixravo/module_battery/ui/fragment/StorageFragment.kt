/*
 * On every resume, reads memory figures from ActivityManager and the free and total bytes of the
 * data partition from StatFs, then formats all four with getSizeString. The text is not updated
 * while the page stays visible.
 */
package com.ixravo.module_battery.ui.fragment

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.cleaning.utils.getSizeString
import com.ixravo.app.R
import kotlinx.android.synthetic.main.frag_info_battery.*

/** Memory available and total, internal storage free and total. */
class StorageFragment : BaseFragment2() {
    override fun getLayoutId(): Int = R.layout.frag_info_battery

    override fun onResume() {
        super.onResume()
        val memory = ActivityManager.MemoryInfo()
        (context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        // The data directory measures internal storage, not external storage.
        val storage = StatFs(Environment.getDataDirectory().path)
        // availMem is the memory the system reports as available, which differs from the total by
        // more than what this app uses.
        infoText.text = "内存可用：${getSizeString(memory.availMem)}\n内存总量：${getSizeString(memory.totalMem)}\n" +
                "存储可用：${getSizeString(storage.availableBytes)}\n存储总量：${getSizeString(storage.totalBytes)}"
    }
}
