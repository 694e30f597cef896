/*
 * Runs a login screen with two ways in: a one-tap login through the JVerification SDK, and a
 * phone-number plus SMS-code login. The SMS path asks for a code, then posts phone, code and
 * msg_id; on success it saves the server token and goes on to requestChannel, which may call
 * requestUserDetail. Those two calls read the saved token and then open HomeActivity or
 * VipActivity and finish this screen. A TimeCount countdown locks the code button for a minute,
 * and a toggled image stands in for the agreement checkbox that both login paths require.
 */
package com.renrador.model.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.bean.ChannelBean
import com.renrador.model.bean.LoginResponse
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.bean.ValidationResponse
import com.renrador.model.constant.ApiConfig
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.StatusBarUtil2
import com.renrador.model.utils.isNotNull
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : BaseActivity() {
    //获取验证码时间计时器
    private var time: TimeCount? = null
    /**
     * Empty until a code request returns a non-empty msg_id, then sent unchanged with the SMS-code
     * login request.
     */
    private var msg_id = ""
    /**
     * Filled from the one-tap auth callback and read by requestFast, so requestFast must run only
     * after that callback.
     */
    private var token = ""

    override fun onResume() {
        super.onResume()
        //重置获取验证码按钮
        time?.onFinish()
    }

    // 当前页面不显示时，将其锁定时间清除
    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun initData() {
        // One-minute countdown with one-second ticks; it is created here but started only when a
        // code is requested.
        time = TimeCount(60000, 1000)

    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        //设置全局标题栏
        StatusBarUtil2.with(this).init()
        setTop("")
        //返回到手机登录界面
        toolbar_left_image_back.click {
            // Returns from the SMS layout to the first layout; the back arrow is set visible here
            // rather than hidden.
            status1Layout.visibility = View.VISIBLE
            status2Layout.visibility = View.GONE
            toolbar_left_image_back.visibility = View.VISIBLE
        }
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        // Starts hidden because the first layout is shown first and has nothing to go back to.
        toolbar_left_image_back.visibility = View.GONE

        selectLayout.click {
            // The visibility of ivSelect is the only agreement state; checkSelect reads it, so
            // VISIBLE means accepted.
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }
        tvMsg.click {
            status1Layout.visibility = View.GONE
            status2Layout.visibility = View.VISIBLE
            toolbar_left_image_back.visibility = View.VISIBLE
        }
        //注册协议
        tvUserRegister.click {
            startActivity(Intent(this, ClauseActivity::class.java))
        }
        //隐私协议
        tvPrivate.click {
            startActivity(Intent(this, PrivateActivity::class.java))
        }
        //一键登录
        tvPhoneFast.click {
            if (checkSelect()) {
                requestPhoneFast()
            } else {
                this@LoginActivity.toast("请勾选协议")
            }
        }
        tvValidation.click {
            // Unlike the two login buttons, requesting a code is not gated on the agreement.
            requestValidation()
        }
        tvValidationLogin.click {
            if (checkSelect()) {
                requestValidationLogin()
            } else {
                this@LoginActivity.toast("请勾选协议")
            }
        }
    }

    /**
     * 验证码登录
     */
    private fun requestValidationLogin() {
        val json = JSONObject()
        // The app id, the trimmed phone and code, the msg_id from the last code request and the
        // channel from manifest meta-data make up the login body.
        json.put("app_id", 79)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", getChannelName())
        Logger.d("test", "请求验证码登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求验证码登录 data:$data")
                    val response = Gson().fromJson(data.toString(), LoginResponse::class.java)
                    // Only status 1 moves on; any other status, like onError, leaves the user on
                    // this screen with just a log line.
                    if (response.status == 1) {
                        // The token must be saved before requestChannel, because both it and
                        // requestUserDetail read it back from SaveUtil.
                        SaveUtil.setToken(response.token)
                        requestChannel()
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "请求验证码登录 meg:$meg")

                }
            })
    }

    /**
     *
     *用户详情
     * loginLimit 登录限制次数
     *
     */
    private fun requestUserDetail(loginLimit: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")

        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // With no user data the user goes straight to HomeActivity.
                    if (bean.data == null) {
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                        return
                    }
                    // A non-null member_time runs the empty branch and falls through to
                    // HomeActivity below, so only users without it can be sent to VipActivity.
                    if (bean.data!!.member_time != null) {

                    } else {
                        val loginNum = bean.data!!.login_num
                        // For example, login_num "3" with loginLimit 5 and is_tourist "0" gives 3
                        // <= 5, so VipActivity opens with extra "login"; login_num "6", or
                        // is_tourist "1", goes on to HomeActivity.
                        if (loginNum.toInt() <= loginLimit && !bean.data!!.is_tourist.equals("1")) {
                            val intent = Intent(this@LoginActivity, VipActivity::class.java)
                            intent.putExtra("login", "login")
                            startActivity(intent)
                            finish()
                            return
                        }
                    }
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                }

                override fun onError(meg: String) {
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                }
            })
    }

    /**
     *
     *获取支付信息
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 79)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取支付信息+++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)

                    if (bean.data != null) {
                        // Only the first entry of the list is checked: status 1 passes its
                        // statusNum as the login limit, -1 goes home, and any other value does
                        // nothing, so the screen stays open.
                        when (bean.data!![0].status) {
                            1 -> {
                                requestUserDetail(bean.data!![0].statusNum)
                            }
                            -1 -> {
                                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                finish()
                            }
                        }
                    } else {
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                    }

                }

                override fun onError(meg: String) {
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                }
            })
    }

    /**
     * 一键登录
     */
    private fun requestFast() {
        val json = JSONObject()
        json.put("app_id", 79)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:$json")
        // Posts the SDK token instead of phone and code to the same endpoint. On success it saves
        // the token and goes straight home, skipping the channel and user-detail checks.
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "一键登录 data:$data")
                    val response = Gson().fromJson(data.toString(), LoginResponse::class.java)
                    if (response.status == 1) {
                        SaveUtil.setToken(response.token)
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "请求验证码登录 meg:$meg")
                }
            })
    }

    private fun requestValidation() {
        // The countdown starts before the request, so the button stays locked for the full minute
        // even if the request fails.
        time?.start()
        val map = HashMap<String, String>()
        map["mobile"] = etPhone.text.toString().trim()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation, map,
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求获取验证码 data:$data")
                    val response = Gson().fromJson(data.toString(), ValidationResponse::class.java)
                    // If the reply has no msg_id, the one from an earlier request is kept.
                    if (response != null && response.msg_id.isNotNull()) {
                        msg_id = response.msg_id
                    }
                    // This toast appears on every successful reply, whether or not a msg_id came
                    // back.
                    this@LoginActivity.toast("获取验证码")
                }

                override fun onError(meg: String) {
                    Logger.d("test", "请求获取验证码meg:$meg")

                }
            })
    }

    private fun requestPhoneFast() {

        // The callback's content is stored as the token and requestFast is called whatever the
        // returned code is; the code and operator are only logged.
        JVerificationInterface.loginAuth(this) { code, content, operator ->
            Log.d(
                "jiguang",
                "loginAuth code $code  operator $operator"
            )
            this.token = content
            requestFast()
        }
    }

    private fun checkSelect(): Boolean {
        return ivSelect.visibility == View.VISIBLE
    }

    /**
     * 倒计时
     */
    internal inner class TimeCount//构造方法
        (millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        // onResume and onPause also call this directly to reset the button's text and re-enable
        // it.
        override fun onFinish() {//计时完毕时触发
            tvValidation!!.text = "获取验证码"
            tvValidation!!.isClickable = true
            tvValidation!!.isEnabled = true
        }

        override fun onTick(arg0: Long) {//计时过程显示
            tvValidation!!.isClickable = false
            // Remaining milliseconds are divided by 1000 as whole numbers; 59500 shows "重发(59)"
            // and 800 shows "重发(0)".
            tvValidation!!.text = "重发(" + arg0 / 1000 + ")"

        }
    }

    /**
     * Reads the UMENG_CHANNEL string from the application meta-data. It is sent as "channel" at
     * login and as "code" in requestChannel, and it is empty when the meta-data or key is missing.
     */
    fun getChannelName(): String {
        var name = ""
        try {
            val packageManager = packageManager
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                if (applicationInfo == null || applicationInfo.metaData == null) {
                    return ""
                }
                val UMENG_CHANNEL =
                    applicationInfo.metaData.getString("UMENG_CHANNEL") ?: return ""
                name = UMENG_CHANNEL
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return name
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG, "您按的键是：$keyCode")
        // The back key returns false without calling super, so the activity's default back
        // handling in onKeyDown is not run on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (uri != null) {
            // The payCode query parameter of a relaunching URI is only logged, not acted on.
            val payCode = uri.getQueryParameter("payCode")
            Log.e("test","payCode:$payCode")

        }
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        // The synthetic view references used throughout this class, such as etPhone and
        // tvValidation, come from this layout.
        return R.layout.activity_login
    }
}
