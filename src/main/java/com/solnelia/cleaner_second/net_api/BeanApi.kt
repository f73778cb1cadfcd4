/*
 * Builds one Retrofit client for the config service, kept in a lazily created singleton, and hands
 * out service proxies plus a transformer that runs requests on the io scheduler and delivers
 * results on the main thread. Callers get the instance through getsInstance(), then call
 * getService with an interface such as ConfigInterface.
 */
package com.solnelia.cleaner_second.net_api

import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The app config service's client. */
class BeanApi private constructor() {

    /**
     * The Rx call adapter lets service methods return Flowable, and Gson turns the JSON bodies
     * into beans such as ConfigBean.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> getService(service: Class<T>): T = retrofit.create(service)

    fun <T> getService2(service: Class<T>): T = retrofit.create(service)

    /** Subscribes subscriber to the composed flowable: the request on io, the results on the main thread. */
    fun <T> applySchedulers(subscriber: Subscriber<T>): FlowableTransformer<T, T> =
        FlowableTransformer { upstream ->
            val flowable = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            flowable.subscribe(subscriber)
            flowable
        }

    companion object {
        private const val BASE_URL = "http://api.cleaner-config.example/"
        private val sInstance by lazy { BeanApi() }

        fun getsInstance(): BeanApi = sInstance
    }
}
