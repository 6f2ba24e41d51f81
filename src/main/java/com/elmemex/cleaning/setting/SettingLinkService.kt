/*
 * Declares the Retrofit call that fetches the settings page's link items, with the same query
 * parameters as the ad configuration call.
 */
package com.elmemex.cleaning.setting

import com.elmemex.base.bean.BaseResponse
import com.elmemex.base.bean.SettingItem
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SettingLinkService {
    /** The link items that the settings page shows. */
    @GET("setting")
    fun getSettingConfig(
        @Query("packageName") packageName: String,
        @Query("channel") channel: String,
        @Query("versionName") versionName: String
    ): Observable<BaseResponse<List<SettingItem>>>
}
