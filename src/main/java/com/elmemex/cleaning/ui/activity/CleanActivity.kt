/*
 * Lists one row per app across all sections of CleanFragment.adapterData, all checked at start.
 * After cleaning it posts "clean_com" on EventBus and opens CompleteActivity with the size. This
 * replaces the default toast and refresh.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.fragment.CleanFragment
import org.greenrobot.eventbus.EventBus
import java.io.File

/** The scan's junk by section, each app's label and size; cleaning deletes it all. */
class CleanActivity : FileListActivity() {
    override val checkedAtStart = true

    override fun initView() {
        setContentText(R.string.seeDetails)
        super.initView()
    }

    override fun loadRows() = CleanFragment.adapterData.flatMap { section ->
        section.itemData.map { bean -> Row("${section.groupData?.title} · ${bean.label}", bean.items.flatMap { it.files }) }
    }

    override fun onCleaned(files: List<File>, size: Long) {
        EventBus.getDefault().post("clean_com")
        startActivity(Intent(this, CompleteActivity::class.java).putExtra("size_key", size))
        // Finishing means the default refresh never runs.
        finish()
    }
}
