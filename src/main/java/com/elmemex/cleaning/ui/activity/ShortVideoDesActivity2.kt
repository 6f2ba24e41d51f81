/*
 * Collects every file under each short-video path into one flat list, one row per file, and leaves
 * choosing and deleting to FileListActivity.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.getShortVideoPath
import com.elmemex.cleaning.utils.getDirFile
import java.io.File

/** The short video apps' cached videos; deletes the chosen ones. */
class ShortVideoDesActivity2 : FileListActivity() {
    override fun initView() {
        setContentText(R.string.shortVideoClean)
        super.initView()
    }

    override fun loadRows(): List<Row> {
        val files = ArrayList<File>()
        // Files from all paths share one list, so the rows mix apps with no grouping.
        getShortVideoPath().forEach { getDirFile(File(it.path), files) }
        return files.map { Row(it) }
    }
}
