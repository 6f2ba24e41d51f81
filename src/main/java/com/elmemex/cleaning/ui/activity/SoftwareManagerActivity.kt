/*
 * Lists the installed apps that are not system apps, each with its label and the size of its APK
 * file, and sends an uninstall request for a tapped row. onResume rebuilds both apps and the
 * adapter, so an app removed on the uninstall screen is gone on return. The click handler indexes
 * the same apps list, so positions line up with the rows.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.view.View
import android.widget.ArrayAdapter
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString
import kotlinx.android.synthetic.main.act_list_clean.*
import java.io.File

/** The installed user apps with their size; a tap asks to uninstall one. */
class SoftwareManagerActivity : BaseActivity2() {
    private var apps = listOf<ApplicationInfo>()

    override fun getLayoutId(): Int = R.layout.act_list_clean

    override fun initView() {
        setContentText(R.string.SoftwareManagement)
        // The shared layout's action button has no role on this page.
        action.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // A clear FLAG_SYSTEM bit marks a user app; updated system apps still carry the flag and
        // stay hidden.
        apps = packageManager.getInstalledApplications(0).filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
        summary.text = getString(R.string.appCount, apps.size)
        // The size is File(sourceDir).length() only, without data or cache; a 2048-byte APK shows
        // "2.0 KB", and a missing file counts as 0.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            apps.map { "${it.loadLabel(packageManager)}  ${getSizeString(File(it.sourceDir).length())}" })
    }

    override fun initListener() {
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + apps[position].packageName)))
        }
    }
}
