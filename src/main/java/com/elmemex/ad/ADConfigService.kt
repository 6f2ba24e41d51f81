/*
 * Declares the Retrofit call to the config server. The answer maps each page name to a TypeBean,
 * and SplashActivity stores each one in preferences under its page name.
 */
package com.elmemex.ad

import com.elmemex.base.bean.BaseResponse
import com.elmemex.base.bean.ad.TypeBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ADConfigService {
    /** Each page's ad configuration, by page name ("home_page", "setting_page"). */
    @GET("ad")
    fun getADConfig(
        @Query("packageName") packageName: String,
        @Query("channel") channel: String,
        @Query("versionName") versionName: String
    ): Observable<BaseResponse<Map<String, TypeBean>>>
}
