/*
 * Handles the response to one payment request from Home3Fragment by routing the parsed data on
 * code. sand goes to paymentInformation, sxy with b equal to 1 launches a WeChat mini program, and
 * the rest open a URL in a browser. A null data shows a toast that membership recharge is
 * suspended, and errors are only logged.
 */
package com.renrador.model.ui.activity.home

import android.content.Intent
import android.net.Uri
import android.util.Base64

import com.renrador.model.bean.PayItem
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

class PayItemCallback(
    val code: String,
    val fragment: Home3Fragment,
    val b: Int
) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:$data")
        val payItem = Gson().fromJson(data.toString(), PayItem::class.java)
        if (payItem.data != null) {
            if (code == "sand") {
                fragment.paymentInformation(payItem.data)
            } else if (code == "sxy"&&1==b) {
                //调用微信小程序
                val api = WXAPIFactory.createWXAPI(fragment.activity, "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                //原始id
                req.userName = "YOUR_MINI_PROGRAM_ID"
                // The redirect URL's bytes are Base64-encoded with default flags and passed as the
                // payUrl query parameter of the mini program path.
                val bytes1 = payItem.data.redirectUrl.toByteArray()
                val encode = Base64.encodeToString(bytes1, Base64.DEFAULT)
                req.path = "pages/directPay/directPay?action=epPay&payUrl=$encode"
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
                api.sendReq(req)
            }else if (code=="reapal"){
                // reapal opens code_url, while every other code, including sxy with b not equal to
                // 1, opens redirectUrl below.
                try {
                    val intent1 = Intent(Intent.ACTION_VIEW)
                    intent1.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent1.data = Uri.parse(payItem.data.code_url)
                    fragment.startActivity(intent1)
                } catch (e: Exception) {
                    // Any exception from parsing the URL or starting the intent, such as no
                    // activity handling it, is reported as no browser being installed.
                    fragment.toast("当前手机未安装浏览器")
                }
            } else {
                try {
                    val intent1 = Intent(Intent.ACTION_VIEW)
                    intent1.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent1.data = Uri.parse(payItem.data.redirectUrl)
                    fragment.startActivity(intent1)
                } catch (e: Exception) {
                    fragment.toast("当前手机未安装浏览器")
                }
            }
        } else {
            fragment.toast("暂停会员充值业务！")
        }
    }

    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:$meg")

    }

}
