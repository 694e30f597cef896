/*
 * Starts repository calls in UI-scoped coroutines and hands callers a single-delivery live event
 * that gets its value once the coroutine finishes.
 */
package com.renrador.model.mvvm.view_model

import com.renrador.model.bean.CheckVersionBean
import com.renrador.model.mvvm.repository.TestResponse
import com.renrador.model.utils.SingleLiveEvent

/**
 * @name TestViewModel
 */
class TestViewModel : CommonViewModel() {

    private val repository = TestResponse()
    private var versionData = SingleLiveEvent<CheckVersionBean>()

    /**
     * Returns the same event object on every call before the result arrives, so callers observe it
     * and receive the payload later; each call relaunches the request.
     */
    fun requestVersion(): SingleLiveEvent<CheckVersionBean> {
        launchUI {
            val data = repository.requestVersion()
            versionData.setValue(data.data)
        }
        return versionData
    }


    private var bannerData = SingleLiveEvent<List<String>>()

    fun requestBanner(): SingleLiveEvent<List<String>> {
        launchUI {
            bannerData.value = repository.requestBanner()
        }
        return bannerData
    }
}
