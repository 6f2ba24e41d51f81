/*
 * Subclasses supply rows through loadRows. refresh rebuilds the adapter, the summary and the check
 * states. The button deletes the checked rows' files on a worker thread, then calls onCleaned on
 * the UI thread with the files and the size measured before deletion.
 */
package com.elmemex.cleaning.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString
import kotlinx.android.synthetic.main.act_list_clean.*
import java.io.File
import kotlin.concurrent.thread

/**
 * A list of rows, each a label, a size and the files behind them, with a button that deletes the
 * files of the checked rows.
 */
abstract class FileListActivity : BaseActivity2() {
    class Row(val label: String, val files: List<File>, val image: File? = null) {
        /**
         * The size is computed once when the row is built, so later changes to the files do not
         * affect it.
         */
        val size = files.sumOf { it.length() }

        /**
         * A single-file row uses the file name as its label and the file itself as the thumbnail.
         */
        constructor(file: File) : this(file.name, listOf(file), file)

        /**
         * ArrayAdapter shows this text in R.id.name, for example the label, two spaces, then the
         * size text.
         */
        override fun toString() = "$label  ${getSizeString(size)}"
    }

    private var rows = listOf<Row>()

    /** Whether the rows start checked. */
    open val checkedAtStart = false

    abstract fun loadRows(): List<Row>

    override fun getLayoutId(): Int = R.layout.act_list_clean

    override fun initView() = refresh()

    override fun initListener() {
        action.setOnClickListener {
            // Check positions are indexes into rows, which is the same list the adapter shows.
            val files = rows.filterIndexed { i, _ -> listView.isItemChecked(i) }.flatMap { it.files }
            // Measured before deletion, since a deleted file's length reads 0. Example: checked
            // files of 1 MB and 3 MB give 4 MB.
            val size = files.sumOf { it.length() }
            thread {
                files.forEach { it.delete() }
                runOnUiThread { onCleaned(files, size) }
            }
        }
    }

    open fun onCleaned(files: List<File>, size: Long) {
        toast(this, getString(R.string.CleanUp, getSizeString(size)))
        refresh()
    }

    fun refresh() {
        rows = loadRows()
        summary.text = getString(R.string.totalSize, rows.size, getSizeString(rows.sumOf { it.size }))
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = object : ArrayAdapter<Row>(this, R.layout.item_list_clean, R.id.name, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val icon = view.findViewById<ImageView>(R.id.icon)
                val image = rows[position].image
                // Visibility is set on every bind because recycled views keep the previous row's
                // state.
                icon.visibility = if (image == null) View.GONE else View.VISIBLE
                if (image != null) Glide.with(this@FileListActivity).load(image).into(icon)
                return view
            }
        }
        // Checks are applied after the adapter is set, because setItemChecked works on the current
        // adapter's positions.
        rows.indices.forEach { listView.setItemChecked(it, checkedAtStart) }
    }
}
