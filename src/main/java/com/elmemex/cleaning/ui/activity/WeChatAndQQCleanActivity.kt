/*
 * Gives one row per junk path of the chosen app, labelled with its des and holding every file
 * under that path. Rows start checked, so a single press of the action button cleans them all.
 * isQQ reads "key" once; any value other than "qq", or none, selects the other package.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.getApplicationGarbagePath
import com.elmemex.cleaning.utils.getDirFile
import java.io.File

/** The junk folders of WeChat ("key" = "we_chat") or QQ ("qq"). */
class WeChatAndQQCleanActivity : FileListActivity() {
    private val isQQ by lazy { intent.getStringExtra("key") == "qq" }

    override val checkedAtStart = true

    override fun initView() {
        setContentText(if (isQQ) R.string.qqClean else R.string.wechatClean)
        super.initView()
    }

    override fun loadRows(): List<Row> {
        val packageName = if (isQQ) "com.tencent.mobileqq" else "com.tencent.mm"
        // Paths of other packages are dropped, and a path with no files still gives a row of size
        // 0.
        return getApplicationGarbagePath().filter { it.packageName == packageName }.map {
            Row(it.des, ArrayList<File>().apply { getDirFile(File(it.path), this) })
        }
    }
}
