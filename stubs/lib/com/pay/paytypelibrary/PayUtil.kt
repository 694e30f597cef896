// Stand-in for a cashier payment SDK: its entry point; there is no payment service here, nothing is paid.
package com.pay.paytypelibrary

import android.app.Activity
import android.util.Log
import android.widget.Toast
import org.json.JSONException
import org.json.JSONObject

object PayUtil {

    /**
     * Opens no cashier and completes no payment: logs the order it was given and tells the user
     * that payment is unavailable. No result comes back to the caller.
     */
    @JvmStatic
    fun CashierPay(activity: Activity?, json: String?) {
        val order = try {
            JSONObject(json ?: "").optString("mer_order_no")
        } catch (e: JSONException) {
            ""
        }
        Log.d("PayUtil", "CashierPay not paid, no payment service in this build, order: $order")
        activity?.runOnUiThread {
            Toast.makeText(activity, "支付服务不可用", Toast.LENGTH_SHORT).show()
        }
    }
}
