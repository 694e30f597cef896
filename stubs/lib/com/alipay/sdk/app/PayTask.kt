// Stand-in for a mobile payment SDK: its pay task; there is no payment service here, nothing is paid.
package com.alipay.sdk.app

import android.app.Activity
import android.util.Log

/**
 * [payV2] completes no payment: it answers at once with a result map saying the order was not
 * paid, so no caller can treat it as a purchase.
 */
class PayTask(activity: Activity?) {

    fun payV2(orderInfo: String?, showPayLoading: Boolean): Map<String, String> {
        Log.d("PayTask", "payV2 not paid, no payment service in this build: ${orderInfo.orEmpty()}")
        return mapOf(
            "resultStatus" to RESULT_NOT_PAID,
            "memo" to "支付服务不可用：本应用版本不含支付服务，订单未支付",
            "result" to ""
        )
    }

    companion object {
        const val RESULT_NOT_PAID = "6001"
    }
}
