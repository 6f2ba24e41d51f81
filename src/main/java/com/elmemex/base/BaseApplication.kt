/*
 * Fills BaseConstant at startup with the application, a main-thread Handler, the channel from the
 * manifest meta-data and the config server URL. Other code reads these afterwards.
 */
package com.elmemex.base

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.elmemex.cleaning.R

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseConstant.application = this
        BaseConstant.mainHandler = Handler(Looper.getMainLooper())
        // When the meta-data or the key is absent, the channel becomes the empty string rather
        // than null.
        BaseConstant.channel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
        BaseConstant.configBaseUrl = getString(R.string.config_base_url)
    }
}
