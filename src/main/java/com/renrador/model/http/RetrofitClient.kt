package com.renrador.model.http

import com.renrador.model.constant.ApiConfig

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ApiConfig.BASE_URL can change between runs, so the service is rebuilt whenever it differs from
 * the one the cached service was built for.
 */
object RetrofitClient {
    private var baseUrl: String? = null
    private var api: ApiService? = null

    val service: ApiService
        @Synchronized get() {
            var url = ApiConfig.BASE_URL
            if (!url.endsWith("/")) url += "/"
            val cached = api
            if (cached != null && url == baseUrl) return cached
            val created = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            api = created
            baseUrl = url
            return created
        }
}
