/*
 * Shows the membership purchase screen and runs the server calls behind a purchase. start() sends
 * the tier list, payment config and layout-settings requests at the same time. Their callbacks
 * fill memberList, config and the view toggles in whatever order the responses come back. A tap
 * records the chosen tier in id_2 and money, then requestChannel, requestOrderList and one of
 * requestOrder, showPopListView or payItem are chained through callbacks. The last step hands off
 * to the Alipay SDK, a WeChat mini program, a browser or PayUtil's cashier. PayBealoon stops a
 * second chain from starting while one is pending. The "login" extra decides whether leaving
 * clears the token and whether resuming re-checks membership.
 */
package com.renrador.model.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.bean.ChannelBean
import com.renrador.model.bean.ConfigBean
import com.renrador.model.bean.OrderResponse
import com.renrador.model.bean.PayItem
import com.renrador.model.bean.PayType
import com.renrador.model.bean.PublicBean
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.bean.UserEdit
import com.renrador.model.bean.VipListResponse
import com.renrador.model.bean.VipSetBean
import com.renrador.model.constant.ApiConfig
import com.renrador.model.ui.adapter.RightsAdapter
import com.renrador.model.ui.adapter.VipPriceAdapter
import com.renrador.model.ui.adapter.VipRemarkAdapter
import com.renrador.model.ui.view.CustomPopWindow
import com.renrador.model.utils.MD5Utils
import com.renrador.model.utils.MacUtil
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.StringUtil
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

import java.util.HashMap

import org.json.JSONObject

/**
 * Screen for buying membership. BaseActivity supplies layoutId, initData, initView and start, plus
 * the showLoading and hideLoading1 calls used around each purchase request.
 */
class VipActivity : BaseActivity() {
    /**
     * Backs the rvPrice list. requestVipList replaces its data, and an item tap reads id and money
     * straight from that data.
     */
    private val priceAdapter = VipPriceAdapter()
    private val remarkAdapter = VipRemarkAdapter()
    /**
     * Tiers from the last successful requestVipList. While it is empty, iniPrice changes only the
     * views and leaves id_2 and money alone.
     */
    private var memberList = listOf<VipListResponse.DataBean>()

    /*权益列表*/
    private var rightsList= mutableListOf<PublicBean>()

    /*备注列表*/
    private var remarkList= mutableListOf<PublicBean>()
    /**
     * Assigned only when requestConfig succeeds. Reading it earlier throws
     * UninitializedPropertyAccessException, so the "sxy" WeChat branch and paymentInformation
     * depend on that response having already arrived.
     */
    lateinit var config: ConfigBean
    /**
     * Request codes that onActivityResult compares against to choose between the PAY_CODE
     * order-info branch and the UNION_CODE pay_result branch.
     */
    private val UNION_CODE = 10
    private val PAY_CODE = 100

    /**
     * The tier being bought, sent as level_id, and its price text, shown in the payment popup.
     * They hold 10 and "30" until a tier list arrives or the user picks a tier.
     */
    private var id_2=10
    private var money="30"
    /**
     * True while no purchase chain is running. A tap sets it false, and the hide-loading paths set
     * it true again so the next tap can start a new chain.
     */
    var PayBealoon=true
    private var p=-1
    /**
     * Lets requestVipList seed id_2 from the first tier only on the first response it receives.
     */
    private var state=true  //会员类型默认第一个

    //登陆状态
    private var login="noLogin"
    private var po=0
    /**
     * Value put in the `what` field of the messages that executePay posts to mHandler.
     */
    private var SDK_PAY_FLAG=0
    override fun layoutId(): Int {
        return R.layout.activity_vip
    }
    /**
     * Created while the activity is constructed on the main thread, so Alipay results posted from
     * executePay's worker thread arrive on the main looper. handleMessage does not act on them
     * here.
     */
    private val mHandler= @SuppressLint("HandlerLeak")
    object : Handler(){
        override fun handleMessage(msg: Message) {
        }
    }


    /**
     * In login mode every resume, for example after coming back from a payment app, asks the
     * server whether membership is now active.
     */
    override fun onResume() {
        super.onResume()
        if (login == "login") {
            requestUserDetail()
        }
    }

    /**
     * Posts the token to the user-detail API. When the response carries a non-null member_time, it
     * opens HomeActivity and closes this screen. A null data field or an error leaves the screen
     * as it is, and errors are only logged.
     */
    private fun requestUserDetail() {
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,
            jsonObject.toString(), object: OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    Log.d(
                        TAG,
                        "onError: ++++++++++++$meg"
                    )
                }

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","用户详情 data:$data")
                    val userBean: UserDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (userBean.data==null) return
                    // A non-null member_time is what this screen takes as proof of membership,
                    // whatever its value.
                    if (userBean.data.member_time!=null){

                        //在首页
                        val intent = Intent(this@VipActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

            })
    }

    /**
     * Fills the fixed rights grid with nine entries and the default remarks. Both lists are
     * cleared first so a repeated call does not append a second copy. initView hands these same
     * list objects to their adapters.
     */
    override fun initData() {
        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img_rights1,"高清动画"))
        rightsList.add(PublicBean(R.drawable.img_rights2,"会员标识"))
        rightsList.add(PublicBean(R.drawable.img_rights3,"视频发布"))
        rightsList.add(PublicBean(R.drawable.img_rights4,"免除广告"))
        rightsList.add(PublicBean(R.drawable.img_rights5,"专属客服"))
        rightsList.add(PublicBean(R.drawable.img_rights6,"无限录屏"))
        rightsList.add(PublicBean(R.drawable.img_rights7,"无限录屏"))
        rightsList.add(PublicBean(R.drawable.img_rights8,"自由设置"))
        rightsList.add(PublicBean(R.drawable.img_rights9,"无限下载"))

        // These defaults pass the running number 1–5 as PublicBean's first argument, where the
        // rights entries pass a drawable id. requestWalk may later replace these remarks with
        // server text.
        remarkList.clear()
        remarkList.add(PublicBean(1,"1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2,"2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3,"3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4,"4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5,"5.客服邮箱：support@helpdesk.example"))
    }

    /**
     * Wires every control. The three tier cards and the purchase button serve the card layout;
     * rvPrice with its item taps serves the list layout. requestWalk later decides which of the
     * two layouts is visible.
     */
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
        //返回键
        findViewById<ImageButton>(R.id.toolbar_left_image_back)
            ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))

        // The intent is read only here, so the login mode is fixed for the life of this instance.
        // onNewIntent does not change it.
        if (intent.getStringExtra("login")!=null){
            login= intent.getStringExtra("login")!!
        }

        // Does the same as onBackPressed. In login mode it drops the stored token and returns to
        // LoginActivity instead of only closing.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setOnClickListener {
            if (login == "login") {
                SaveUtil.setToken(null)
                val intent = Intent(this@VipActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }

        // Buys whatever id_2 and money currently hold, as last set by iniPrice. PayBealoon turns a
        // second tap into a no-op until a callback re-enables it.
        findViewById<Button>(R.id.btn_purchase).setOnClickListener {
            if (PayBealoon){
                showLoading(this)
                requestChannel()
                PayBealoon=false
            }
        }

        // Three columns, so the nine rights entries fill three rows.
        findViewById<RecyclerView>(R.id.rvRights).layoutManager = GridLayoutManager(this, 3)
        val adapter = RightsAdapter()
        adapter.setList(rightsList)
        findViewById<RecyclerView>(R.id.rvRights).adapter = adapter

        findViewById<RecyclerView>(R.id.rvRemark).layoutManager = LinearLayoutManager(this)
        remarkAdapter.setList(remarkList)
        findViewById<RecyclerView>(R.id.rvRemark).adapter = remarkAdapter

        /*价格列表*/
        findViewById<RecyclerView>(R.id.rvPrice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPrice).adapter = priceAdapter

        // In the list layout a row tap both selects the tier and starts the purchase, because
        // requestWalk hides the separate purchase button in that mode.
        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                //id传值
                id_2=priceAdapter.data[pos].id
                money=priceAdapter.data[pos].money

                if (PayBealoon){
                    showLoading(this@VipActivity)
                    requestChannel()
                    PayBealoon=false
                }
            }
        })

        findViewById<TextView>(R.id.vip_agreement).click {
            //开通VIP服务协议
            val intent = Intent(this@VipActivity, VipAgreementActivity::class.java)
            startActivity(intent)
        }

        // memberList is still empty at this point, so this call only highlights the first card.
        // id_2 and money keep their defaults until requestVipList calls iniPrice again.
        iniPrice(0)

        findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener {
            iniPrice(0)
        }
        findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            iniPrice(1)
        }

        findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            iniPrice(2)

        }

        // In login mode the server is first told the user is continuing as a tourist. Otherwise
        // the screen goes straight to HomeActivity.
        findViewById<TextView>(R.id.tv_walk).setOnClickListener {
            if (login == "login") {
                requestTourist()
            } else {
                val intent = Intent(this@VipActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }

        }

    }

    /**
     * Posts is_tourist=1 with the token. A network error still moves on to HomeActivity. A
     * response whose status is anything other than 1 keeps the user on this screen.
     */
    private fun requestTourist() {
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        jsonObject.put("is_tourist",1)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestTourist,
            jsonObject.toString(), object: OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    val intent = Intent(this@VipActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","用户详情 data:$data")
                    val userEdit: UserEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (userEdit.status!=1) return

                    val intent = Intent(this@VipActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            })

    }

    /**
     * Highlights one of the three fixed tier cards for i in 0..2. The chosen card gets selected
     * backgrounds, a black price and white savings text; the other two get white prices and
     * price_bottom text. Any other i changes no views. Once memberList is loaded, i must also be
     * below its size. For example, tapping lin_price2 gives i=1, so id_2 becomes memberList[1].id.
     */
    fun iniPrice(i: Int) {
        if (i==0)
        {
            findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected=true
            findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected=false


            findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected=true
            findViewById<LinearLayout>(R.id.lin_price1).isSelected=true

            findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected=false
            findViewById<LinearLayout>(R.id.lin_price2).isSelected=false
            findViewById<LinearLayout>(R.id.lin_price3).isSelected=false

            findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this,R.color.black))
            findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this,R.color.white))


            findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
            findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(this,R.color.price_bottom))

        }else if (i==1)
        {
            findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected=true
            findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected=false

            findViewById<LinearLayout>(R.id.lin_price1).isSelected=false
            findViewById<LinearLayout>(R.id.lin_price2).isSelected=true
            findViewById<LinearLayout>(R.id.lin_price3).isSelected=false

            findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected=true
            findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected=false

            findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this,R.color.black))
            findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this,R.color.white))

            findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
            findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(this,R.color.price_bottom))

        }else if (i==2)
        {
            findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected=true

            findViewById<LinearLayout>(R.id.lin_price1).isSelected=false
            findViewById<LinearLayout>(R.id.lin_price2).isSelected=false
            findViewById<LinearLayout>(R.id.lin_price3).isSelected=true

            findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected=true
            findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected=false
            findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected=false

            findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this,R.color.black))
            findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this,R.color.white))

            findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
            findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
            findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(this,R.color.white))

        }
        // Copying here ties the purchase target to the highlighted card rather than to the rvPrice
        // list.
        if (memberList.size != 0) {
            id_2=memberList[i].id
            money=memberList[i].money
        }

    }

    /**
     * The three requests are independent and may complete in any order. A purchase can therefore
     * start before the config response or the tier list has come back.
     */
    override fun start() {
        requestVipList()
        requestConfig()
        requestWalk()
    }

    /**
     * Fetches the tiers for the fixed app_id 79 and fills both the three cards and the list
     * adapter. The card code reads data[0] to data[2], so the response must contain at least three
     * tiers.
     */
    private fun requestVipList() {
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        jsonObject.put("app_id",79)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList,
            jsonObject.toString(), object: OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    Logger.d("test","会员列表 meg:$meg")
                }

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","会员列表 data:$data")
                    val userBean: VipListResponse = Gson().fromJson(data.toString(), VipListResponse::class.java)
                    if (userBean.data==null) return
                    memberList = userBean.data
                    // iniPrice(0) on the next line also sets id_2 from data[0], so after every
                    // successful response the first tier is selected again.
                    if (state){
                        id_2 = userBean.data[0].id
                        state=false
                    }
                    iniPrice(0)

                    findViewById<TextView>(R.id.tvPrice1).text = "￥" + StringUtil.ifMoney(userBean.data[0].money)
                    findViewById<TextView>(R.id.tvPrice2).text = "￥" + StringUtil.ifMoney(userBean.data[1].money)
                    findViewById<TextView>(R.id.tvPrice3).text = "￥" + StringUtil.ifMoney(userBean.data[2].money)

                    findViewById<TextView>(R.id.tvRemark1).text = userBean.data[0].day_time.toString() + "天"
                    findViewById<TextView>(R.id.tvRemark2).text = userBean.data[1].day_time.toString() + "天"
                    findViewById<TextView>(R.id.tvRemark3).text = userBean.data[2].day_time.toString() + "天"

                    findViewById<TextView>(R.id.original1).text = "￥" + StringUtil.ifMoney(userBean.data[0].originalMoney)
                    findViewById<TextView>(R.id.original2).text = "￥" + StringUtil.ifMoney(userBean.data[1].originalMoney)
                    findViewById<TextView>(R.id.original3).text = "￥" + StringUtil.ifMoney(userBean.data[2].originalMoney)

                    // Each saving is originalMoney minus money, both parsed as Double after
                    // StringUtil.ifMoney. If ifMoney yields "68" and "30", huiLv1 is 38.0 and the
                    // card reads 立省38.0元, because Double.toString keeps the ".0".
                    val huiLv1 = (StringUtil.ifMoney(userBean.data[0].originalMoney).toDouble()) - (StringUtil.ifMoney(userBean.data[0].money).toDouble())
                    val huiLv2 = (StringUtil.ifMoney(userBean.data[1].originalMoney).toDouble()) - (StringUtil.ifMoney(userBean.data[1].money).toDouble())
                    val huiLv3 = (StringUtil.ifMoney(userBean.data[2].originalMoney).toDouble()) - (StringUtil.ifMoney(userBean.data[2].money).toDouble())

                    findViewById<TextView>(R.id.tvContent1).text = "立省" + huiLv1.toString()+"元"
                    findViewById<TextView>(R.id.tvContent2).text = "立省" + huiLv2.toString()+"元"
                    findViewById<TextView>(R.id.tvContent3).text = "立省" + huiLv3.toString()+"元"

                    // The list layout gets every tier, not only the first three that the cards
                    // show.
                    priceAdapter?.setList(userBean.data)
                    priceAdapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Alipay route. The order string returned for level_id goes to executePay. The spinner is
     * hidden and PayBealoon is reset as soon as the payment thread starts, not when the payment
     * finishes.
     */
    fun requestOrder(id: Int) {
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        jsonObject.put("level_id",id)
        Logger.d("test","获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder,
            jsonObject.toString(), object: OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    Logger.d("test","获取订单信息 meg:$meg")
                    hideLoading1()
                    PayBealoon=true
                }

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","获取订单信息 data:$data")
                    val orderInfo: OrderResponse = Gson().fromJson(data.toString(), OrderResponse::class.java)
                    executePay(orderInfo.data)
                    hideLoading1()
                    PayBealoon=true
                }
            })
    }

    /**
     * Asks which payment channel is open for app_id 79 and this build flavor, and reads only the
     * first entry's pay_status.
     */
    private fun requestChannel() {
        val jsonObject= JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id",79)
        jsonObject.put("code", StringUtil.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val channelData: ChannelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (channelData.data==null) {
                    toast(this@VipActivity,"暂停会员充值业务！")
                    hideLoading1()
                    PayBealoon=true
                    return
                }
                // The four channel names pass through unchanged to requestOrderList. "false", like
                // a null data field, shows the suspension toast. Any other value matches no
                // branch, so the spinner stays and PayBealoon stays false.
                when(channelData.data[0].pay_status){
                    "alipay"->{
                        requestOrderList(id_2,money,"alipay")
                    }
                    "reapal"->{
                        requestOrderList(id_2,money,"reapal")
                    }
                    "sxy"->{
                        requestOrderList(id_2,money,"sxy")
                    }
                    "sand"->{
                        requestOrderList(id_2,money,"sand")
                    }
                    "false"->{
                        toast(this@VipActivity,"暂停会员充值业务！")
                        hideLoading1()
                        PayBealoon=true
                    }

                }
            }

            override fun onError(meg: String?) {
                Logger.d("test","获取支付信息 meg:$meg")
                hideLoading1()
                PayBealoon=true
            }
        })
    }



    /**
     * Fetches the screen settings. It acts only when is_head is 1; otherwise the layout keeps its
     * XML defaults. Each section uses server content only when its id is above 0 and its object is
     * present, and falls back to defaults otherwise.
     */
    private fun requestWalk() {
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipSet,
            jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                }

                override fun onSuccess(data: JSONObject) {
                    val vipBean: VipSetBean = Gson().fromJson(data.toString(), VipSetBean::class.java)

                    if (vipBean.data.data != null) {
                        if (vipBean.data.data.is_head == 1) {

                            // The tourist link is shown with server text only when both visit_id
                            // and visit are present. Otherwise the whole row is hidden.
                            if (vipBean.data.data.visit_id > 0 && vipBean.data.data.visit != null) {
                                //正常显示
                                    findViewById<LinearLayout>(R.id.linWalk).visibility =
                                        View.VISIBLE
                                    findViewById<TextView>(R.id.tv_walk).text =
                                        vipBean.data.data.visit.content


                            }else{
                                findViewById<LinearLayout>(R.id.linWalk).visibility =
                                    View.GONE
                            }

                            // Uses the server's material image URL when present, otherwise the
                            // bundled vip_bg drawable.
                            if (vipBean.data.data.material_id > 0 && vipBean.data.data.material != null) {
                                Glide.with(this@VipActivity)
                                    .load(vipBean.data.data.material.content)
                                    .into(findViewById<ImageView>(R.id.vipImg))
                            } else {
                                Glide.with(this@VipActivity)
                                    .load(R.drawable.vip_bg)
                                    .into(findViewById<ImageView>(R.id.vipImg))
                            }

                            // is_typeset 1 switches to the list layout: rvPrice is shown and the
                            // tier cards and purchase button are hidden. Any other value does the
                            // reverse.
                            if (vipBean.data.data.is_typeset == 1) {
                                findViewById<RecyclerView>(R.id.rvPrice).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.lvChoice).visibility =
                                    View.GONE
                                findViewById<Button>(R.id.btn_purchase).visibility = View.GONE
                            } else {
                                findViewById<RecyclerView>(R.id.rvPrice).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.lvChoice).visibility =
                                    View.VISIBLE
                                findViewById<Button>(R.id.btn_purchase).visibility =
                                    View.VISIBLE
                            }
                            // Either way the title is overwritten, so the server heading wins over
                            // the "VIP" set in initView.
                            if (vipBean.data.data.head_id > 0 && vipBean.data.data.head != null) {
                                findViewById<TextView>(R.id.toolbar_vip).text =
                                    vipBean.data.data.head.content
                            } else {
                                findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
                            }


                            // Server remarks replace the defaults from initData. Here PublicBean's
                            // first argument is the 0-based position, while the defaults count
                            // from 1.
                            if (vipBean.data.data.remark_id > 0 && vipBean.data.data.remark != null) {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility =
                                    View.VISIBLE
                                remarkList.clear()
                                Log.d(TAG, "onSuccess: +++++++++++"+vipBean.data.data.remark.content)
                                for (i in vipBean.data.data.remark.content.indices) {
                                    remarkList.add(PublicBean(i,vipBean.data.data.remark.content[i]))
                                }
                                remarkAdapter?.setList(remarkList)
                                remarkAdapter?.notifyDataSetChanged()
                            } else {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility =
                                    View.GONE
                            }
                    }
                }
            }
        })
    }

    /**
     * Loads the "sand" payment config into `config`. A null parse result or an error leaves
     * `config` unset, and errors are not even logged.
     */
    private fun requestConfig() {
        val jsonObject= JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("type","sand")
        Logger.d("test","配置信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","配置信息+++++ data:$data")
                val configBean = Gson().fromJson(data.toString(), ConfigBean::class.java)
                if (configBean==null) {
                    return
                }
                config=configBean
            }
            override fun onError(meg: String?) {
            }
        })
    }

    /**
     * The money parameter only feeds the popup. The response lists the enabled pay types, and the
     * first entry whose code equals `type` decides the next step, after which the method returns.
     */
    private fun requestOrderList(level_id:Int,money:String,type:String) {
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        Logger.d("test","获取支付信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayType, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","获取支付信息+++++ data:$data")
                val configBean: PayType = Gson().fromJson(data.toString(), PayType::class.java)
                if (configBean.data==null) {
                    toast(this@VipActivity,"暂停会员充值业务！")
                    hideLoading1()
                    PayBealoon=true
                    return
                }
                // Every non-matching entry visited before a match hides the spinner and resets
                // PayBealoon. For example, with [alipay, sand] and type "sand", the guard is reset
                // at index 0 and payItem then runs at index 1. When nothing matches, the spinner
                // is hidden and no toast is shown. With an empty list the loop never runs.
                for (i in configBean.data.indices){
                    if (configBean.data[i].code==type){
                        when(type){
                            "alipay"->{
                                requestOrder(level_id)
                            }
                            "reapal"->{
                                showPopListView(level_id,money,configBean.data[i].code)
                            }
                            "sxy"->{
                                showPopListView(level_id,money,configBean.data[i].code)
                            }
                            "sand"->{
                                payItem(level_id,configBean.data[i].code,0)
                            }
                        }
                        return
                    }else{
                        hideLoading1()
                        PayBealoon=true
                    }
                }
            }
            override fun onError(meg: String?) {
                Logger.d("test","获取支付信息 meg:$meg")
                hideLoading1()
                PayBealoon=true
            }
        })
    }

    /**
     * Creates a merchant order for the chosen channel and payType, then opens the matching payment
     * UI. The guard is reset before the request goes out, so another purchase tap is accepted
     * while this one is pending, and a failure here is only logged.
     */
    fun payItem(level_id:Int,type: String, payType: Int) {
        hideLoading1()
        PayBealoon=true
        val jsonObject= JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        jsonObject.put("merchant_type",type)
        jsonObject.put("pay_type",payType)
        // Joined as IMEI_MAC/serial_pseudoID, using whatever MacUtil returns for each part.
        jsonObject.put("terminal_info",MacUtil.getIMEI(this) + "_" + MacUtil.getMac(this) +"/"+  MacUtil.getSerialNumber()+ "_" + MacUtil.getUniquePsuedoID())
        jsonObject.put("level_id",level_id)
        jsonObject.put("ip",MacUtil.getlocalIp())


        Logger.d("test","获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem,
            jsonObject.toString(), object: OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    Logger.d("test","获取支付信息 meg:$meg")
                }

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","获取支付信息 data:$data")
                    val orderInfo: PayItem = Gson().fromJson(data.toString(), PayItem::class.java)
                    if (orderInfo.data==null) {
                        toast(this@VipActivity,"暂停会员充值业务！")
                        return
                    }
                    // "sand" goes to the cashier SDK. "sxy" with payType 1 launches the WeChat
                    // mini program. "reapal" opens code_url in a browser. Anything else, including
                    // "sxy" with payType 2, opens redirectUrl in a browser.
                    if ("sand" == type) {
                        paymentInformation(orderInfo.data)
                    } else if ("sxy" == type && 1 == payType) {
                        // Reads `config`, so the requestConfig response must already have arrived
                        // before this branch runs.
                        val iwxapi = WXAPIFactory.createWXAPI(this@VipActivity, config.wx_app_id)
                        val req = WXLaunchMiniProgram.Req()
                        val path = orderInfo.data.redirectUrl
                        // Base64.DEFAULT uses the standard alphabet and inserts line breaks. The
                        // encoded text goes into the mini program path exactly as produced.
                        val url = Base64.encodeToString(path.toByteArray(), Base64.DEFAULT)
                        req.userName = config.gh_ori_id
                        req.path = "pages/directPay/directPay?action=epPay&payUrl=$url"
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                        iwxapi.sendReq(req)
                    } else if ("reapal" == type) {
                        // startActivity throws ActivityNotFoundException when no app handles a
                        // browsable VIEW intent. The catch turns that into the no-browser toast.
                        try {
                            val intent = Intent("android.intent.action.VIEW")
                            intent.addCategory("android.intent.category.BROWSABLE")
                            intent.data = Uri.parse(orderInfo.data.code_url)
                            startActivity(intent)
                        } catch (e: Exception) {
                            toast(this@VipActivity,"当前手机未安装浏览器")
                        }
                    } else {
                        try {
                            val intent = Intent("android.intent.action.VIEW")
                            intent.addCategory("android.intent.category.BROWSABLE")
                            intent.data = Uri.parse(orderInfo.data.redirectUrl)
                            startActivity(intent)
                        } catch (e: Exception) {
                            toast(this@VipActivity,"当前手机未安装浏览器")
                        }
                    }
                }
            })
    }

    /**
     * Used by the "reapal" and "sxy" routes. It resets the guard, dims the screen and shows a
     * bottom sheet where the user picks WeChat (payType 1) or Alipay (payType 2) before payItem
     * runs. For example, picking Alipay on "sxy" sends payType 2, so payItem opens redirectUrl in
     * a browser.
     */
    fun showPopListView(level_id:Int,money:String,type:String) {
        hideLoading1()
        PayBealoon=true
        var payType=1
        bgAlpha(0.5f) //设置背景颜色变暗
        //加载布局
        val orderPayment = LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        // This freshly inflated copy of the screen layout is used only as the anchor passed to
        // showAtLocation.
        val rootView = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        //监听事件
        val window= CustomPopWindow.PopupWindowBuilder(this)
            .setView(orderPayment)
            .size(-1, 1500)
            .setOnDissmissListener(PopupWindow.OnDismissListener {
                bgAlpha(1f)
            })
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(rootView, Gravity.BOTTOM, 0, 0)

        // Pre-checking WeChat keeps the radio group and the button label in step with payType's
        // starting value of 1.
        orderPayment.findViewById<RadioGroup>(R.id.op_RadioGroup).check(R.id.op_weChat_payment)
        orderPayment.findViewById<Button>(R.id.op_button).text="微信：${money}元"
        orderPayment.findViewById<TextView>(R.id.op_price).text=money

        // Updates both the button label and payType, so the button always shows the method payItem
        // will receive.
        orderPayment.findViewById<RadioGroup>(R.id.op_RadioGroup)?.setOnCheckedChangeListener{_, id ->
            when(id) {
                R.id.op_weChat_payment->{
                    orderPayment.findViewById<Button>(R.id.op_button).text="微信：${money}元"
                    payType=1}
                R.id.op_aliPay-> {
                    orderPayment.findViewById<Button>(R.id.op_button).text="支付宝：${money}元"
                    payType=2}
            }
        }
        // Restores the background itself as well as through the dismiss listener, then creates the
        // order with the selected payType.
        orderPayment.findViewById<Button>(R.id.op_button)?.click {
            window.dissmiss()
            bgAlpha(1f)
            payItem(level_id,type,payType)
        }



    }


    /**
     * Builds the "sand" cashier JSON from the server order fields plus `config`, and hands it to
     * PayUtil.CashierPay. If `config` is not loaded yet, its first access throws, the catch
     * swallows the exception, and CashierPay still receives only the fields added before that
     * point.
     */
    private fun paymentInformation(data: PayItem.Data) {
        var jsonObject = JSONObject()
        try {
            //拼装加密数据
            jsonObject.put("version", data.version)
            jsonObject.put("sign_type", "MD5")
            jsonObject.put("mer_no", data.mer_no)
            jsonObject.put("mer_key", data.mer_key)
            jsonObject.put("mer_order_no", data.mer_order_no)
            jsonObject.put("create_time", data.create_time)
            jsonObject.put("expire_time", data.expire_time)
            jsonObject.put("order_amt", data.order_amt)
            jsonObject.put("notify_url", data.notify_url)
            jsonObject.put("return_url", data.return_url)
            jsonObject.put("create_ip", data.create_ip)
            jsonObject.put("goods_name", data.goods_name)
            jsonObject.put("store_id", data.store_id)
            jsonObject.put("product_code", data.product_code)
            jsonObject.put("clear_cycle", data.clear_cycle)
            //拼装扩展域
            val mPayExtra = JSONObject()
            // pay_extra comes straight from the server order data.
            jsonObject.put("pay_extra", data.pay_extra)
            //扩展域拼装数据
            mPayExtra.put("mer_app_id",config.mer_app_id)
            mPayExtra.put("openid",config.openid)
            mPayExtra.put("buyer_id", config.buyer_id)
            mPayExtra.put("wx_app_id", config.wx_app_id)
            mPayExtra.put("gh_ori_id",config.gh_ori_id)
            mPayExtra.put("path_url", config.path_url)
            mPayExtra.put("miniProgramType", config.miniProgramType)

            jsonObject.put("accsplit_flag",config.accsplit_flag)
            jsonObject.put("jump_scheme",config.jump_scheme)
            jsonObject.put("activity_no",config.activity_no)
            jsonObject.put("benefit_amount",config.benefit_amount)
            val miYao = config.signKey
            val map = HashMap<String, String>()
            map["version"] = jsonObject.getString("version")
            map["mer_no"] = jsonObject.getString("mer_no")
            map["mer_key"] = jsonObject.getString("mer_key")
            map["mer_order_no"] = jsonObject.getString("mer_order_no")
            map["create_time"] = jsonObject.getString("create_time")
            map["order_amt"] = jsonObject.getString("order_amt")
            map["notify_url"] = jsonObject.getString("notify_url")
            map["create_ip"] = jsonObject.getString("create_ip")
            map["store_id"] = jsonObject.getString("store_id")
            map["pay_extra"] = jsonObject.getString("pay_extra")
            map["accsplit_flag"] = jsonObject.getString("accsplit_flag")
            map["sign_type"] = jsonObject.getString("sign_type")
            // optString returns "" for a missing key, so activity_no and benefit_amount join the
            // signed fields only when they have a non-empty value.
            if (!TextUtils.isEmpty(jsonObject.optString("activity_no"))) {
                map["activity_no"] = jsonObject.getString("activity_no")
            }
            if (!TextUtils.isEmpty(jsonObject.optString("benefit_amount"))) {
                map["benefit_amount"] = jsonObject.getString("benefit_amount")
            }
            // Concatenates the entries in the order sortMap returns as key=value&, then appends
            // key=signKey. For example, {a=1, b=2} becomes a=1&b=2&key= followed by the key.
            val list: List<Map.Entry<String, String>> = MD5Utils.sortMap(map)
            val sb = java.lang.StringBuilder()
            for (k in list.indices) {
                val key: String = list[k].key
                val value: String = list[k].value
                sb.append(key).append("=").append(value).append("&")
            }
            // the sign key itself is kept out of the log
            sb.append("key").append("=").append(miYao)
            // Drops as many trailing characters as the sign key is long, then adds asterisks. A
            // key "abc" makes the logged tail read key=*** .
            Log.d("test", sb.substring(0, sb.length - miYao.orEmpty().length) + "***")

            // The sign sent to the cashier is the one the server supplied. The string assembled
            // above is only written to the log.
            jsonObject.put("sign", data.sign)
            Log.d("test",jsonObject.toString())
        } catch (e: Exception) {
            // Only reads the stack trace array. The exception is not rethrown, so the cashier call
            // below always runs.
            e.stackTrace
        }
        PayUtil.CashierPay(this, jsonObject.toString())
    }
    /**
     * PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. The
     * second argument true lets the SDK show its own loading UI. The result map is posted to
     * mHandler with `what` set to SDK_PAY_FLAG.
     */
    private fun executePay(payInfo: String) {
        val thread = Thread {
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(payInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Launches the WeChat mini program described by the cashier's OrderInfo after registering its
     * wxAppId. pathUrl must already end with its own query separator, because token_id is appended
     * directly. A non-numeric miniProgramType makes parseInt throw NumberFormatException.
     */
    fun startWxpay(context: Context?, orderInfo: OrderInfo) {
        val iwxapi = WXAPIFactory.createWXAPI(context, orderInfo!!.wxAppId).apply {
            registerApp(orderInfo.wxAppId)
        }

        //初始化一个WXLaunchMiniProgram.Req
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId // 填小程序原始id
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

        req.miniprogramType = Integer.parseInt(orderInfo.miniProgramType) // 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req)
    }

    /**
     * Ignores results that carry no data or are not RESULT_OK. PAY_CODE reads an OrderInfo and
     * hands it to startWxpay when tokenId is set. UNION_CODE reads pay_result and reports the
     * outcome in a dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("test","requestCode:$requestCode")
        if (data == null) return
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PAY_CODE) {
                val info = data.getSerializableExtra("orderInfo") as OrderInfo
                if (!TextUtils.isEmpty(info.tokenId)) {
                    startWxpay(this,info)
                }else if (!(!TextUtils.isEmpty(info!!.tradeNo) || !TextUtils.isEmpty(info.sandTn))) {
                    !TextUtils.isEmpty(info!!.tradeUrl)
                }
            } else if (requestCode == UNION_CODE) {
                /***
                 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
                 */
                val bundle = data.extras ?: return
                // success, fail and cancel are compared without regard to case. Any other value,
                // or a missing one, shows 支付异常.
                val result = bundle.getString("pay_result")
                Log.i("test","result:$result")
                var msg: String?
                msg = if (result!=null) {
                    if (result.equals("success", ignoreCase = true)) {
                        "支付成功"
                    } else if (result.equals("fail", ignoreCase = true)) {
                        "支付失败"
                    } else if (result.equals("cancel", ignoreCase = true)) {
                        "用户取消支付"
                    } else {
                        "支付异常"
                    }
                }else{
                    "支付异常"
                }
                // The dialog offers only a dismiss button; the payment result is not sent back to
                // the server from here.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(msg)
                builder.setInverseBackgroundForced(true)
                builder.setNegativeButton("确定"
                ) { dialog, which -> dialog.dismiss() }
                builder.create().show()
            }
        }
    }

    /**
     * When the screen is brought back by a new intent, for example a payment return link, login
     * mode re-checks membership. The payCode query parameter is only logged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (login == "login") {
            requestUserDetail()
        }
        if (uri != null) {
            Log.e("test","payCode:" + uri.getQueryParameter("payCode"))
        }
    }

    /**
     * Same rule as the toolbar back button: login mode clears the token and returns to
     * LoginActivity, while other modes just close.
     */
    override fun onBackPressed() {
        if (login == "login") {
            SaveUtil.setToken(null)
            val intent = Intent(this@VipActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }
}
