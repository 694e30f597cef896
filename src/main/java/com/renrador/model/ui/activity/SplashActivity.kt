/*
 * Decides which screen follows launch. initData calls checkServicePrivate, which shows a consent
 * dialog until SaveUtil records acceptance. After that, a missing token goes to gotoHome;
 * otherwise two POST requests run in a chain. requestChannel reads the first channel entry and,
 * for status 1, passes its statusNum to requestUserDetail, which picks VipActivity or HomeActivity
 * from the user's membership and login count. Request errors and a null data payload in either
 * response open HomeActivity and finish this screen.
 */
package com.renrador.model.ui.activity

import android.content.Intent
import android.util.Log
import com.renrador.model.R
import com.renrador.model.base.BaseViewModelActivity
import com.renrador.model.bean.ChannelBean
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.constant.ApiConfig
import com.renrador.model.mvvm.view_model.TestViewModel
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.StringUtil
import com.renrador.model.utils.isNotNull
import com.google.gson.Gson
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.ActionServicePrivateDialog
import org.json.JSONObject

class SplashActivity : BaseViewModelActivity<TestViewModel>() {

    override fun layoutId() = R.layout.activity_splash
    override fun initView() {

    }

    override fun initData() {
        checkServicePrivate()
    }

    private fun checkServicePrivate() {
        // The flag is only set to true by the dialog's accept handler below, so the dialog shows
        // on every launch until the user accepts.
        if (SaveUtil.getPrivate()) {
            // Without a token the network checks are skipped, and gotoHome then opens
            // LoginActivity because its own token test fails too.
            if (!isNotNull(SaveUtil.getToken())) {
                gotoHome()
            } else {
                requestChannel()
            }
        } else {
            // Not cancelable, so back and outside taps cannot dismiss it. Accepting stores consent
            // and routes through gotoHome; the cancel button closes the app's entry screen.
            ActionServicePrivateDialog().build(this).setCancelable(false)
                .setOnClickListener(object : ActionServicePrivateDialog.OnClickListener {
                    override fun onClick() {
                        SaveUtil.setPrivate(true)
                        gotoHome()
                    }
                })
                .setOnCancelListener(object : ActionServicePrivateDialog.OnCancelListener {
                    override fun onClick() {
                        finish()
                    }
                }).show()
        }
    }

    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 79)
        json.put("code", StringUtil.getFlavor())
        // The log prints a copy of the request with the token removed, while the body that is sent
        // still carries the token.
        Logger.d("test", "获取支付信息+++++ json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString()
            , object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取支付信息+++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    // Only the first channel entry is read. Status 1 moves on to the user-detail
                    // check and -1 goes home. Any other status matches no branch, so nothing is
                    // started and the splash screen stays open.
                    if (bean.data != null) {
                        when (bean.data[0].status) {
                            1 -> {
                                Log.d(TAG, "onSuccess: +++++++++++"+bean.data[0].statusNum)
                                requestUserDetail(bean.data[0].statusNum)
                            }
                            -1 -> {
                                val intent =
                                    Intent(this@SplashActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                    } else {
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String) {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * statusNum is the login-count threshold taken from the channel response.
     */
    private fun requestUserDetail(statusNum: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (bean.data != null) {
                        // Any non-null member_time goes straight home, so only users without it
                        // face the login-count test. Example: with statusNum 3 and is_tourist "0",
                        // login_num 2 opens VipActivity, while login_num 4 opens HomeActivity.
                        if (bean.data.member_time == null) {
                            val loginNum: Int = bean.data.login_num
                            // Non-members who are not tourists see the VIP page until their login count passes the channel threshold
                            if (loginNum <= statusNum && !bean.data.is_tourist.equals("1")) {
                                val intent = Intent(this@SplashActivity, VipActivity::class.java)
                                intent.putExtra("login", "login")
                                startActivity(intent)
                                finish()
                                // Returning here stops the HomeActivity launch below from also
                                // running after VipActivity starts.
                                return
                            }
                            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String) {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * With a token, HomeActivity starts but this activity is not finished. Without a token,
     * LoginActivity starts and the splash screen closes.
     */
    private fun gotoHome() {
        if (isNotNull(SaveUtil.getToken())) {
            startActivity(Intent(this, HomeActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun providerVMClass() = TestViewModel::class.java

    override fun start() {
    }

}
