/*
 * Walks directories depth first through walk, where a false return from the visitor stops the
 * whole walk. start scans external storage once per application on a background thread, filling
 * PhotoCleanActivity.cachePhoto and notifying the registered callbacks. The two scanDirFile
 * overloads walk on the caller's thread. Both start and scanDirFile require BaseConstant's
 * application and mainHandler to be set.
 */
package com.elmemex.cleaning.file

import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.utils.Constant
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Walks the storage: the images of external storage in the background for the whole app, and any
 * folder on demand.
 */
object FileManager {
    /**
     * A copy-on-write list lets callbacks be added or removed on the main thread while the scan
     * thread iterates it, without throwing.
     */
    private val callbacks = CopyOnWriteArrayList<NextFileCallback>()
    /**
     * Compared by identity, so a new application instance, as in a new process, rescans, while
     * repeated calls within one run do nothing.
     */
    private var startedFor: Any? = null
    @Volatile
    private var complete = false

    /**
     * Starts the image scan once for the running application. Each image goes to
     * PhotoCleanActivity.cachePhoto and to the callbacks on the scan thread; onComplete is called on
     * the main thread.
     */
    fun start() {
        if (startedFor === BaseConstant.application) return
        startedFor = BaseConstant.application
        complete = false
        // The cache is cleared before the thread starts, so readers never see entries from an
        // earlier scan mixed with the new one.
        PhotoCleanActivity.cachePhoto.clear()
        val root = Environment.getExternalStorageDirectory()
        thread {
            walk(root) { file ->
                if (Constant.PICTURE_FORMAT.any { file.name.endsWith(it) }) {
                    val bean = FileBean(file)
                    PhotoCleanActivity.cachePhoto.add(bean)
                    callbacks.forEach { it.onNextFile(FileType.garbageImage, bean) }
                }
                true
            }
            // complete is volatile and set before onComplete is posted. A callback handling
            // onComplete therefore already sees isComplete as true.
            complete = true
            BaseConstant.mainHandler.post { callbacks.forEach { it.onComplete() } }
        }
    }

    fun isComplete() = complete

    fun addCallBack(callback: NextFileCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallBack(callback: NextFileCallback) {
        callbacks.remove(callback)
    }

    /** Hands each file under dir that filter takes on to callback, as map makes it. */
    fun <T> scanDirFile(dir: File, map: (File) -> T, filter: (File) -> Boolean, callback: DirNextFileCallback<T>) {
        walk(dir) {
            // The visitor always returns true, so every file is visited and the callback runs
            // synchronously on the caller's thread.
            if (filter(it)) callback.onNextFile(map(it))
            true
        }
    }

    /** Up to maxCount files under the folders that filter takes, as map makes them. */
    fun <T> scanDirFile(dirs: List<File>, map: File.() -> T, filter: File.() -> Boolean, maxCount: Int): List<T> {
        val result = ArrayList<T>()
        dirs.all { dir ->
            walk(dir) {
                if (it.filter()) result.add(it.map())
                // Example: with maxCount 2, the second match makes 2 < 2 false. walk then returns
                // false, and dirs.all skips the remaining folders.
                result.size < maxCount
            }
        }
        return result
    }

    /** Visits the files under dir, depth first, while visit returns true; false once it stopped. */
    private fun walk(dir: File, visit: (File) -> Boolean): Boolean =
        dir.listFiles()?.all { if (it.isDirectory) walk(it, visit) else visit(it) } ?: true
}
