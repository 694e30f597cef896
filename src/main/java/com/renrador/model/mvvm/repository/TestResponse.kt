/*
 * Supplies data to the view model: the version check calls the Retrofit service through the
 * inherited request wrapper.
 */
package com.renrador.model.mvvm.repository

import com.renrador.model.bean.CheckVersionBean
import com.renrador.model.http.ResponseData
import com.renrador.model.http.RetrofitClient

/**
 * @name TestResponse
 */
class TestResponse : CommonRepository() {
    suspend fun requestVersion(): ResponseData<CheckVersionBean> = request { RetrofitClient.service.requestVersion() }

    /**
     * Suspends in name only: it returns four fixed image addresses, in this order, with no network
     * call.
     */
    suspend fun requestBanner(): List<String> {
        val bannerList = ArrayList<String>()
        bannerList.add("http://images.example/testimg1.png")
        bannerList.add("http://images.example/testimg2.png")
        bannerList.add("http://images.example/testimg3.png")
        bannerList.add("http://images.example/testimg4.png")
        return bannerList
    }
}
