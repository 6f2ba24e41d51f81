/*
 * The three stages a download passes through, from not started to finished.
 */
package com.elmemex.cleaning

/** Where a download stands. */
enum class FileState {
    notDownloaded, downloading, downloadComplete
}
