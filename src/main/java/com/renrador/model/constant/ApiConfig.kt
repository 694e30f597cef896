package com.renrador.model.constant

/**
 * Server addresses. The base address is the JVM system property "api.base.url" (read on every
 * access, so a run or test can point the app at its own server), else the production host.
 */
object ApiConfig {
    val BASE_URL: String get() = System.getProperty("api.base.url") ?: "https://backstage.example/"

    /** Relative: RetrofitClient puts it behind BASE_URL. */
    const val requestVersion = "api/version"
    val requestValidation get() = BASE_URL + "api/sms/code"
    val requestLoginValidation get() = BASE_URL + "api/login"
    val requestUserDetail get() = BASE_URL + "api/user/detail"
    val requestUserEdit get() = BASE_URL + "api/user/edit"
    val requestTourist get() = BASE_URL + "api/user/tourist"
    val requestChannel get() = BASE_URL + "api/channel"
    val requestService get() = BASE_URL + "api/service"
    val requestPublicVideo get() = BASE_URL + "api/video/public"
    val requestVideoListByToken get() = BASE_URL + "api/video/list"
    val requestRename get() = BASE_URL + "api/video/rename"
    val requestPublishVideo get() = BASE_URL + "api/video/publish"
    val requestUploadVideo get() = BASE_URL + "api/video/upload"
    val requestVipList get() = BASE_URL + "api/vip/list"
    val requestVipSet get() = BASE_URL + "api/vip/set"
    val requestConfig get() = BASE_URL + "api/pay/config"
    val requestPayType get() = BASE_URL + "api/pay/type"
    val requestPayItem get() = BASE_URL + "api/pay/item"
    val requestOrder get() = BASE_URL + "api/pay/order"
}
