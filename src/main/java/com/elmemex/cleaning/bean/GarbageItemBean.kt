/*
 * files is a public mutable list. Add through addFile so that fileLength keeps pace with it.
 */
package com.elmemex.cleaning.bean

import java.io.File

/** The junk files found in one folder; des tells what they are. */
class GarbageItemBean(val path: String, val des: String) {
    val files = ArrayList<File>()
    var fileLength = 0L
        private set

    fun addFile(file: File) {
        files.add(file)
        // The length is read at the moment of adding; later changes to the file do not update the
        // total.
        fileLength += file.length()
    }
}
