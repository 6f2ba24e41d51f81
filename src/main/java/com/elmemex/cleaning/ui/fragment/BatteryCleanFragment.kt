package com.elmemex.cleaning.ui.fragment

/** The battery app's space-cleaning tab is the cleaning page. */
typealias BatteryCleanFragment = CleanFragment
