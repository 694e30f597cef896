/*
 * Shows customer-service contact details: a phone number in tvContent and an email in tvContent1.
 * start calls requestService, which fetches the details and fills both views from the first entry
 * of the response. If the response has no data, it clears the phone and shows a fallback email. In
 * initView, tapping ivCopy opens the dialer with the phone text, and tapping ivCopy1 copies the
 * email text to the clipboard. Both tap handlers read the view text at the moment of the tap, so
 * before the request returns they use the layout's initial text.
 */
package com.renrador.model.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.bean.ServiceBean
import com.renrador.model.constant.ApiConfig
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

class CustomerServiceActivity : BaseActivity() {




    override fun layoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun initData() {

    }

    override fun initView() {
        setTop("客服")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))

        // The title and the back icon are both white, to match a dark toolbar background.
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.white))
        //左侧返回按钮
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click{
            finish()
        }

        setTop("联系客服")


        //拨打电话
        findViewById<ImageView>(R.id.ivCopy).click{
            val tvContent = findViewById<TextView>(R.id.tvContent).text.toString()
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call, so no call permission is needed. With an empty tvContent the URI is just
            // "tel:" and the dialer opens with no number.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$tvContent")
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.ivCopy1).click{
            val tvContent1 = findViewById<TextView>(R.id.tvContent1).text.toString()
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // newPlainText wraps the email text under a fixed description label, and
            // setPrimaryClip then replaces whatever the clipboard held.
            val mClipData = ClipData.newPlainText("Label", tvContent1)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            toast(this,"复制成功")
        }

    }


    private fun requestService(){
        // The map is empty, so this method adds no request parameters of its own.
        val json = HashMap<String, String>()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestService, json, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:" + data)
                // This shadows the JSONObject parameter, so from here on data means the parsed
                // ServiceBean.
                val data = Gson().fromJson(data.toString(), ServiceBean::class.java)
                if (data.data!=null){
                    // Only the first entry's mobile and email are shown, and any further entries
                    // are ignored.
                    findViewById<TextView>(R.id.tvContent).text = data.data[0].mobile
                    findViewById<TextView>(R.id.tvContent1).text = data.data[0].email
                }else{
                    findViewById<TextView>(R.id.tvContent).text =""
                    findViewById<TextView>(R.id.tvContent1).text ="service@support.example"

                }
            }

            // On failure nothing is changed, so both views keep the text they already had.
            override fun onError(meg: String) {

            }


        })
    }

    override fun start() {
        requestService()
    }

}
