/*
 * Events a reward video reports back to its caller: cached, completed, reward checked and error.
 */
package com.elmemex.ad.manager

interface IRewardVideoCallback {
    fun onLoadVideoCached()

    fun onVideoComplete()

    fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?)

    fun onVideoError()
}
