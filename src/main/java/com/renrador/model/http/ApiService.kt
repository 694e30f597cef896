/*
 * Retrofit interface with one suspending call that posts without a body and yields ResponseData.
 */
package com.renrador.model.http

import com.renrador.model.bean.CheckVersionBean
import com.renrador.model.constant.ApiConfig

import retrofit2.http.POST

interface ApiService {

    @POST(ApiConfig.requestVersion)
    suspend fun requestVersion(): ResponseData<CheckVersionBean>
}
