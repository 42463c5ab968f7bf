/*
 * Creates Retrofit APIs on a shared, lazily made OkHttp setup with 30-second timeouts, basic
 * logging, a bounded dispatcher and Gson bodies. Each API gets its own copy of that setup, so
 * interceptors added through its Builder reach only that client, and only if they are added before
 * build.
 */
package com.pritetia.mobile.companion.network

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

object HttpClient {
    fun <T : Any> makeApi(url: String, api: KClass<T>): Builder<T> {
        return Builder(url, api, httpClientBuilder.build().newBuilder())
    }

    class Builder<T : Any>(
        private val url: String,
        private val api: KClass<T>,
        private val client: OkHttpClient.Builder
    ) {
        /**
         * Returns the OkHttp builder itself, so chained calls continue on it rather than on this
         * Builder.
         */
        fun addInterceptor(interceptor: Interceptor): OkHttpClient.Builder {
            return client.addInterceptor(interceptor)
        }

        fun build(): T {
            return Retrofit.Builder()
                .client(client.build())
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api.java)
        }
    }

    private val httpClientBuilder by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
            .dispatcher(
                Dispatcher(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2)).apply {
                    maxRequests = 10
                    maxRequestsPerHost = 5
                }
            )
    }
}
