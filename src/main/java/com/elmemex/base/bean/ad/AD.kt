/*
 * Describes how a reward video is shared among ad networks. AdOrigin names the networks that
 * appear as tokens in ad_origin.
 */
package com.elmemex.base.bean.ad

/**
 * A reward video's configuration: ad_origin names the networks and ad_percent their shares,
 * both joined by "_", e.g. "toutiao_gdt" and "1_3".
 */
class AD(val status: Boolean = false, val ad_origin: String = "", val ad_percent: String = "") {
    enum class AdOrigin { toutiao, gdt }
}
