/*
 * Fetches the per-page ad configuration on an IO thread and saves each page's TypeBean as JSON in
 * SPUtil. It then opens HomeActivity and finishes, whether the request succeeds or fails. Results
 * are delivered on the main thread, so startActivity and finish run there.
 */
package com.elmemex.ad

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseConstant
import com.elmemex.base.retrofitnet.HttpUtils
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The launcher: stores each page's ad configuration under the page's name, then opens the home;
 * when the config server can't be reached the home opens all the same.
 */
class SplashActivity : AppCompatActivity() {
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        request = HttpUtils.setServiceForADConfig(ADConfigService::class.java)
            .getADConfig(packageName, BaseConstant.channel, versionName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null data writes nothing. Pages absent from the answer keep whatever JSON an
                // earlier launch stored, because nothing is ever removed.
                it.data?.forEach { (page, config) -> SPUtil.getInstance().putString(page, GsonUtils.toJson(config)) }
                toHome()
            }, {
                it.printStackTrace()
                toHome()
            })
    }

    private fun toHome() {
        startActivity(Intent(this, ActivityList.HomeActivity.cls))
        finish()
    }

    override fun onDestroy() {
        // Disposing drops the subscription, so a late answer after destruction cannot open the
        // home a second time.
        request?.dispose()
        super.onDestroy()
    }
}
