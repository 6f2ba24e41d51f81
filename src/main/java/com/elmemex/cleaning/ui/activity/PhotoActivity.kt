/*
 * Lists the picture or video files found under one or more folders named in the intent, leaving
 * the showing, choosing and deleting of rows to FileListActivity.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant
import java.io.File

/**
 * The pictures, or with "is_video" the videos, of the folder "path_key" or the folders
 * "array_path_key"; "title_key" is the title's string id. Deletes the chosen ones.
 */
class PhotoActivity : FileListActivity() {
    override fun initView() {
        // The title is set before handing over to the base class's setup.
        setContentText(intent.getIntExtra("title_key", R.string.AlbumManagement))
        super.initView()
    }

    override fun loadRows(): List<Row> {
        // The list extra wins; without it the single "path_key" is used, and if that is absent
        // too, listOfNotNull gives an empty list and nothing is scanned.
        val paths = intent.getStringArrayListExtra("array_path_key") ?: listOfNotNull(intent.getStringExtra("path_key"))
        val formats = if (intent.getBooleanExtra("is_video", false)) Constant.VIDEO_FORMAT else Constant.PICTURE_FORMAT
        // Matching is by a case-sensitive name ending: "a.jpg" matches, "A.JPG" does not, and
        // contents are never checked.
        return FileManager.scanDirFile(paths.map { File(it) }, { this }, { formats.any { name.endsWith(it) } }, Int.MAX_VALUE)
            .map { Row(it) }
    }
}
