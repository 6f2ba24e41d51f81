/*
 * Builds a new Retrofit client on each call, with a Gson converter and an RxJava2 adapter, so
 * service methods return Observables.
 */
package com.elmemex.base.retrofitnet

import com.elmemex.base.BaseConstant
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtils {
    /** A Retrofit service of the config server (BaseConstant.configBaseUrl). */
    fun <T> setServiceForADConfig(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(BaseConstant.configBaseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
}
