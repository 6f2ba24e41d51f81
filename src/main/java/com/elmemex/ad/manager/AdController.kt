/*
 * Checks the stored reward-video time and count, then fills each registered container with a fresh
 * ad view. Every filled container is remembered weakly in a shared list, which hideAd later
 * empties on all pages at once.
 */
package com.elmemex.ad.manager

import android.app.Activity
import android.view.ViewGroup
import com.elmemex.base.util.SPUtil
import java.lang.ref.WeakReference

/**
 * Puts a page's ads into its containers, unless the no-ad time that reward videos gave still runs.
 */
class AdController private constructor(private val activity: Activity, private val containers: List<ViewGroup>) {

    fun show() {
        // Example: two videos watched at time T give an end of T + 7,200,000 ms, and ads stay off
        // until then. With neither key stored, both read 0, so the end is 0 and ads always show.
        val noAdEndTime = SPUtil.getInstance().getLong("see_video_time_key") +
                getNoAdTime(SPUtil.getInstance().getInt("see_video_count_key", 0))
        if (noAdEndTime > System.currentTimeMillis()) return
        for (container in containers) {
            // Clearing first keeps a repeated show from stacking a second ad in the same
            // container.
            container.removeAllViews()
            container.addView(TTAdManagerHolder.createAdView(activity))
            shown.add(WeakReference(container))
        }
    }

    class Builder(private val activity: Activity, val page: String) {
        private val containers = ArrayList<ViewGroup>()

        fun setContainer(container: ViewGroup) = apply { containers.add(container) }

        fun setBannerContainer(container: ViewGroup) = apply { containers.add(container) }

        fun create() = AdController(activity, containers)
    }

    companion object {
        private const val HOUR = 60 * 60 * 1000L
        /**
         * Weak references let a destroyed page's containers be collected instead of being held
         * here until the next hideAd.
         */
        private val shown = ArrayList<WeakReference<ViewGroup>>()

        /** The no-ad time that count reward videos give: an hour each. */
        fun getNoAdTime(count: Int): Long = count * HOUR

        /**
         * Example: count 3 gives 10,800,000 ms, which divided by HOUR is 3 again, so the tip reads
         * "3小时".
         */
        fun getNoAdTimeTip(count: Int): String = "${getNoAdTime(count) / HOUR}小时"

        /** Takes down every ad that show() put up. */
        fun hideAd() {
            shown.forEach { it.get()?.removeAllViews() }
            shown.clear()
        }
    }
}
