package com.elmemex.base.bean.ad

import com.elmemex.base.bean.SettingItem

/** One page's configuration: its recommendation popup and its reward video. */
class TypeBean(val tuijian_screen: SettingItem? = null, val incentive_video: AD? = null)
