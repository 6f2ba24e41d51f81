/*
 * The enum's constants are shared process-wide, so a cls set once holds everywhere; an unset cls
 * stays null.
 */
package com.elmemex.base

import android.app.Activity

/**
 * The screens that the modules open without knowing the app; the app sets each cls.
 */
enum class ActivityList {
    SplashActivity, SplashActivityAD, HomeActivity;

    var cls: Class<out Activity>? = null
}
