package com.solnelia.cleaner_second.net_api

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigInterface {
    /** The app's own config, for this package, version and channel. */
    @GET("v1/app/config")
    fun getConfig(
        @Query("package") packageName: String,
        @Query("version") versionName: String?,
        @Query("channel") channel: String,
        @Query("app_key") appKey: String,
        @Query("type") type: Int
    ): Flowable<ConfigBean>

    /** The default config of the app key. */
    @GET("v1/app/config")
    fun getConfig(@Query("app_key") appKey: String, @Query("type") type: Int): Flowable<ConfigBean>
}
