/*
 * Builds its rows from the shared cachePhoto list that the storage scan fills, and after a clean
 * it drops the deleted files from that list, so later loads of the rows no longer show them.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The images that the storage scan found; deletes the chosen ones. */
class PhotoCleanActivity : FileListActivity() {
    override fun initView() {
        setContentText(R.string.pictureClean)
        super.initView()
    }

    override fun loadRows() = cachePhoto.map { Row(it.file) }

    override fun onCleaned(files: List<File>, size: Long) {
        // This runs before the base handling, so the shared list is already updated when the base
        // class goes on with the clean.
        cachePhoto.removeAll { it.file in files }
        super.onCleaned(files, size)
    }

    companion object {
        /** Filled by FileManager.start(). */
        val cachePhoto = CopyOnWriteArrayList<FileBean>()
    }
}
