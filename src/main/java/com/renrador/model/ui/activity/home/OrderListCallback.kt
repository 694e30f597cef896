/*
 * Parses a payment-methods response and looks for an entry whose code equals str. On a match it
 * calls the matching Home3Fragment payment step and stops. Otherwise it hides the loading
 * indicator and sets PayBealoon back to true; onError does the same after logging.
 */
package com.renrador.model.ui.activity.home

import com.renrador.model.bean.PayType
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

class OrderListCallback(
    val str: String,
    val fragment: Home3Fragment,
    val id: Int,
    val money: String
) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息+++++ data:$data")
        val payType = Gson().fromJson(data.toString(), PayType::class.java)

        if (payType.data != null) {

            // Every entry checked before the match also runs the hide-and-reset lines below. An
            // empty list runs neither those lines nor any payment step.
            for (valueItem in payType.data.indices) {
                if (payType.data[valueItem].code == str) {
                    // A matched code other than these four reaches return without any call.
                    when(str){
                        "alipay"->fragment.requestOrder(id)
                        "sand"-> fragment.payItem(id,payType.data[valueItem].code,0)
                        "sxy"->fragment.showPopListView(id,money,payType.data[valueItem].code)
                        "reapal"->fragment.showPopListView(id,money,payType.data[valueItem].code)
                    }
                    return
                }
                fragment.hideLoading1()
                fragment.PayBealoon=true
            }
        } else {
            fragment.toast("暂停会员充值业务！")

            fragment.hideLoading1()
            fragment.PayBealoon=true
        }

    }

    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:$meg")
        fragment.hideLoading1()
        fragment.PayBealoon = true
    }

}
