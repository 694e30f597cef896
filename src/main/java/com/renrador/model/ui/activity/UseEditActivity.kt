/*
 * Shows the signed-in user's avatar and name, with a back button and a tap on tvName2 that opens
 * EditNameActivity. getVip posts the stored token to the user-detail endpoint and fills the views
 * from the reply. It runs from start and again on every onResume, so coming back from
 * EditNameActivity fetches and shows the new name. A null data payload or a missing token leaves
 * the views as they are, and errors are only logged.
 */
package com.renrador.model.ui.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.base.BaseApplication
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.constant.ApiConfig
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.isNotNull
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import kotlinx.android.synthetic.main.activity_use_edit.*
import org.json.JSONObject

class UseEditActivity : BaseActivity() {
    override fun layoutId()=R.layout.activity_use_edit
    override fun initView() {
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))
        toolbar_title?.visibility = View.GONE
        toolbar_left_image_back?.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            onBackPressed()
        }
        tvName2.click {
            startActivity(Intent(this@UseEditActivity,EditNameActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching here is what makes a name changed in EditNameActivity appear on return.
        getVip()
    }
    override fun initData() {

    }

    override fun start() {
        getVip()
    }


    private fun getVip() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        // Logs a copy of the request with the token removed; the sent body keeps it.
        Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)

                if(bean.data==null)
                {
                    return;
                }
                // The token is read again when the reply arrives, so the views are not filled if
                // it was cleared while the request was in flight.
                if (isNotNull(SaveUtil.getToken())) {
                    // Glide is given the application context, so the load is not tied to this
                    // activity's lifecycle.
                    Glide.with(BaseApplication.mContext).load(bean.data.avatar).into(rvhead_view)

                    // Both name views are null-checked because a synthetic view lookup returns
                    // null when the view is not in the current layout.
                    if (tvName != null) {
                        tvName.text = bean.data.name
                    }
                    if (tvName2 != null) {
                        tvName2.text = bean.data.name
                    }
                }

            }
            override fun onError(meg: String) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }
}
