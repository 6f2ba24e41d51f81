/*
 * onNextFiles by default feeds each element to onNextFile in order, so implementers need only the
 * single-file method.
 */
package com.elmemex.cleaning.file

import com.elmemex.cleaning.bean.FileBean

/** What the storage scan reports. */
enum class FileType {
    garbageImage
}

interface NextFileCallback {
    fun onNextFile(type: FileType, fileBean: FileBean)

    fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
        fileBeans.forEach { onNextFile(type, it) }
    }

    fun onComplete()
}

interface DirNextFileCallback<T> {
    fun onNextFile(item: T)
}
