/*
 * Sets up a screen of four clickable rows: feedback, about, clean and desktop display. The clean
 * row logs an event, runs cleanOpenFile, shows a toast and is throttled by preTime.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.Toast
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.AboutActivity
import com.elmemex.cleaning.ui.activity.DesktopZSActivity
import com.elmemex.cleaning.utils.cleanOpenFile
import com.umeng.analytics.MobclickAgent

class MyFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.frag_my_clean

    /**
     * Time in milliseconds of the last successful clean; zero lets the first click through.
     */
    private var preTime: Long = 0

    override fun initView() {
        super.initView()
        //意见反馈
        view!!.findViewById<RelativeLayout>(R.id.rl_mine_feedback).setOnClickListener {
            MobclickAgent.onEvent(context,"30001-yijianfankui-click")
            FeedbackAPI.openFeedbackActivity()
        }
        //关于我们
        view!!.findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener {
            MobclickAgent.onEvent(context,"30003-guanyuwomen-click")
            startActivity(Intent(context,AboutActivity::class.java))
        }
        //清除默认
        view!!.findViewById<RelativeLayout>(R.id.rl_clean).setOnClickListener {
            try {
                MobclickAgent.onEvent(context,"30002-qingchumoren-click")
                // Ignores clicks within 3 seconds of the last success. With preTime 10000 and now
                // 12500 the sum is 500, so it returns; at 13001 it is -1, so it runs. The event
                // above is still logged.
                if ((preTime+3_000 - System.currentTimeMillis()) >= 0) return@setOnClickListener
                cleanOpenFile()
                Toast.makeText(context,R.string.cleanSuccess,Toast.LENGTH_SHORT).show()
                // Set only after cleanOpenFile returns, so a failure starts no wait.
                preTime = System.currentTimeMillis()
            }catch (e:Exception){
                Toast.makeText(context,R.string.cleanFail,Toast.LENGTH_SHORT).show()
            }

        }
        //桌面展示
        view!!.findViewById<RelativeLayout>(R.id.floatSwitch).setOnClickListener {
            startActivity(Intent(context,DesktopZSActivity::class.java))
        }

    }
}
