/*
 * Lists the user's recordings and runs the membership purchase. start, called when the view is
 * created and on every resume, sends four independent requests whose callbacks refill the record
 * list, set isMember, fill the tier popup and keep the pay config. Row taps and the per-row float
 * menu lead to delete, rename or ShowDialogAction; lastTag names the one float menu clearDialog
 * can close. A tier tap enters the purchase chain through requestChannel and requestOrderList, and
 * PayBealoon stops a second tap from starting another until a failure branch or a later step
 * reopens it. requestOrder ends in the Alipay SDK and paymentInformation in the cashier SDK.
 */
package com.renrador.model.ui.activity.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.okhttpfinal.HttpRequest
import com.alipay.sdk.app.PayTask
import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.base.BaseApplication
import com.renrador.model.base.BaseViewModelFragment
import com.renrador.model.bean.ChannelBean
import com.renrador.model.bean.ConfigBean
import com.renrador.model.bean.OrderResponse
import com.renrador.model.bean.PayItem
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.bean.VideoListResponse
import com.renrador.model.bean.VipListResponse
import com.renrador.model.constant.ApiConfig
import com.renrador.model.mvvm.view_model.TestViewModel
import com.renrador.model.ui.adapter.Home3RecordAdapter
import com.renrador.model.ui.adapter.VipPriceAdapter
import com.renrador.model.ui.view.CustomPopWindow
import com.renrador.model.utils.DensityUtil
import com.renrador.model.utils.MD5Utils
import com.renrador.model.utils.MacUtil
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.StringUtil
import com.renrador.model.utils.isNotNull
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.pay.paytypelibrary.PayUtil
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog
import com.yhao.floatwindow.FloatWindow
import kotlinx.android.synthetic.main.layout_home_3.*
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Videos page: the user's recordings with download, delete and rename. Downloading is for members;
 * others get the membership popup, whose tiers start the purchase as VipActivity does.
 */
class Home3Fragment : BaseViewModelFragment<TestViewModel>() {

    /**
     * Flattened rows of every group; requestData clears and refills it, then hands it to the
     * adapter again.
     */
    private val mList: MutableList<VideoListResponse.DataBean.ListBean> = ArrayList()
    private val mAdapter = Home3RecordAdapter()
    /**
     * Tier list for the popup, filled by requestVipList and read by position when a tier is
     * tapped.
     */
    private val priceAdapter = VipPriceAdapter()
    /**
     * Tag of the float menu showDialogs opened last; clearDialog destroys the window with this
     * tag.
     */
    private var lastTag = ""

    /** Set from the user detail: a non-null member_time. */
    var isMember = false

    /** Purchase guard, as in VipActivity: false while a purchase is being started. */
    var PayBealoon = true

    /** The membership popup, shown over popview by ShowDialogAction. */
    lateinit var mPopupWindow: PopupWindow
    /**
     * Set to the fragment's root view in initPopupWindow; showPopListView anchors its chooser to
     * it, so it is usable only after initView.
     */
    lateinit var popview: View

    /**
     * Set only when a config reply arrives; paymentInformation reads it inside its try block, so
     * the config request must have answered before a cashier payment.
     */
    private lateinit var config: ConfigBean

    // The selected tier.
    private var id_2 = 0
    /**
     * Price string of the tapped tier; requestChannel's reply passes it on with id_2, and the
     * chooser shows it on its button.
     */
    private var money = ""

    /**
     * The what code on the message executePay posts to mHandler.
     */
    private val SDK_PAY_FLAG = 0

    /** Receives the Alipay result; created here, on the main thread. */
    private val mHandler = Home3Handler()

    companion object {
        fun newInstance(): Home3Fragment = Home3Fragment()
    }

    override fun providerVMClass(): Class<TestViewModel>? = TestViewModel::class.java

    override fun layoutId(): Int = R.layout.layout_home_3

    override fun initData() {
    }

    /**
     * On first display start runs twice, once from onViewCreated and once here; each callback
     * simply overwrites its earlier result.
     */
    override fun onResume() {
        super.onResume()
        // Back from VipActivity or a payment page: membership and list may have changed.
        start()
    }

    override fun initView() {
        rvRecord.layoutManager = LinearLayoutManager(context)
        // The listeners go on before any list is set: rows bound without them get no clicks.
        mAdapter.setOnItemClickListener(object : Home3RecordAdapter.OnItemClickListener {
            // state picks the action: 1 does what the float menu's tvSave does, 2 deletes, 3
            // renames.
            override fun onItemClick(pos: Int, view: View, state: Int) {
                // Any open float menu closes first, whatever the action.
                clearDialog()
                // A position outside the current data is ignored, for example pos 5 after a
                // refresh left 3 rows.
                if (pos !in mAdapter.data.indices) return
                val bean = mAdapter.data[pos]
                when (state) {
                    // ShowDialogAction does not use the view it gets; the icon is no TextView.
                    1 -> ShowDialogAction(bean, this@Home3Fragment).invoke(TextView(requireContext()))
                    2 -> requestDelete(bean.id)
                    3 -> showRenameDialog(RenameClickListener(this@Home3Fragment, bean))
                }
            }
        })
        mAdapter.setOnLayoutListener(object : Home3RecordAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View) {
                clearDialog()
                if (pos !in mAdapter.data.indices) return
                // getLocationOnScreen fills x then y in screen pixels; showDialogs opens the menu
                // at that point and keys it by y.
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                Log.d("location", "x:" + location[0] + " y: " + location[1])
                showDialogs(location, mAdapter.data[pos])
            }
        })
        mAdapter.setList(mList)
        rvRecord.adapter = mAdapter

        // Calls requireView, so it must run after the view exists, which onViewCreated ensures.
        initPopupWindow()
    }

    /** The membership popup: the VIP tiers, each starting the purchase. */
    private fun initPopupWindow() {
        popview = requireView()
        val popLayout = LayoutInflater.from(requireContext()).inflate(R.layout.layout_home_3_pop, null)
        val rvVip = popLayout.findViewById<RecyclerView>(R.id.home3VipList)
        rvVip.layoutManager = LinearLayoutManager(context)
        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // pos indexes the list last set by requestVipList.
                id_2 = priceAdapter.data[pos].id
                money = priceAdapter.data[pos].money
                // Only the first tap starts a purchase, but later taps still overwrite id_2 and
                // money, and requestChannel's reply reads them when it arrives, so the most recent
                // tap's tier is the one ordered.
                if (PayBealoon) {
                    showLoading(requireActivity())
                    requestChannel()
                    // Set back to true by requestChannel's failure branches, by requestOrder's
                    // reply, and at the start of payItem and showPopListView.
                    PayBealoon = false
                }
            }
        })
        rvVip.adapter = priceAdapter

        // focusable true lets the popup receive key events such as back.
        mPopupWindow = PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // With a background set, the outside-touch setting below can dismiss the popup.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.isOutsideTouchable = true
        // ShowDialogAction dims the page when it shows the popup.
        mPopupWindow.setOnDismissListener { bgAlpha(1f) }
    }

    /**
     * Four independent requests; their replies may arrive in any order, and each fills its own
     * field or adapter.
     */
    override fun start() {
        requestData()
        requestUserDetail()
        requestVipList()
        requestConfig()
    }

    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", "")
        json.put("release", "")
        // A copy with the token masked is logged, while json itself still sends the real token.
        Logger.d("test", "获取视频 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVideoListByToken, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取视频 data:$data")
                val result = Gson().fromJson(data.toString(), VideoListResponse::class.java)
                // For example groups holding 2 rows, a null list and 1 row give 3 rows; a reply
                // without data leaves the list empty.
                mList.clear()
                // The rows of every group, in one list.
                result.data?.forEach { group ->
                    group.list?.let { mList.addAll(it) }
                }
                mAdapter.setList(mList)
                // The whole list was replaced, so every row is redrawn.
                mAdapter.notifyDataSetChanged()
            }

            // Failures only log; the list keeps its previous rows.
            override fun onError(meg: String?) {
                Logger.d("test", "获取视频 meg:$meg")
            }
        })
    }

    private fun requestUserDetail() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // Any non-null member_time counts as membership, whatever its value; before the
                // first reply, and after a failed one, the previous value stands.
                isMember = bean.data != null && bean.data.member_time != null
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    /** Float menu beside the row, as VideoListActivity.showDialogs builds it. */
    private fun showDialogs(location: IntArray, bean: VideoListResponse.DataBean.ListBean) {
        // Keyed by the row's screen y, so a row at y 640 gets the window "dialog640", and rows at
        // other heights get windows of their own.
        val floatWindowKey = "dialog" + location[1]
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_view_dialog, null)
        if (FloatWindow.get(floatWindowKey) == null) {
            FloatWindow.with(BaseApplication.mContext)
                .setView(view)
                .setWidth(DensityUtil.dip2px(BaseApplication.mContext, 110))
                .setHeight(DensityUtil.dip2px(BaseApplication.mContext, 122))
                .setX(location[0])
                .setY(location[1])
                .setDesktopShow(false)
                .setTag(floatWindowKey)
                .setMoveType(1)
                .build()
        }
        FloatWindow.get(floatWindowKey).show()
        // Remembered so clearDialog can destroy this menu later.
        lastTag = floatWindowKey
        view.findViewById<TextView>(R.id.tvSave).click(ShowDialogAction(bean, this))
        view.findViewById<TextView>(R.id.tvDelete).click {
            requestDelete(bean.id)
            clearDialog()
        }
        view.findViewById<TextView>(R.id.tvRename).click {
            clearDialog()
            showRenameDialog(RenameDialogListener(this, bean))
        }
    }

    /**
     * Used by both the row button and the float menu; the listener decides what the confirmed text
     * does.
     */
    private fun showRenameDialog(listener: ActionConfirmEditTextDialog.OnClickListener) {
        ActionConfirmEditTextDialog(requireActivity())
            .setTitle("重命名")
            .setConfirmText("确定")
            .setCancelText("取消")
            .setOnClickListener(listener)
            .show()
    }

    /** Destroys the float menu; safe to call again, or before the page has a view. */
    fun clearDialog() {
        try {
            if (isNotNull(lastTag)) {
                FloatWindow.destroy(lastTag)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Dims or restores the host window through BaseActivity; nothing happens when the fragment is
     * detached or hosted by another activity type.
     */
    fun bgAlpha(alpha: Float) {
        (activity as? BaseActivity)?.bgAlpha(alpha)
    }

    fun requestRename(title: String, id: Int) {
        val json = JSONObject()
        json.put("file_id", id)
        json.put("title", title)
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "重命名 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestRename, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "重命名 data:$data")
                toast("重命名成功")
                // The list is fetched again so the new title shows.
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "重命名 meg:$meg")
            }
        })
    }

    /**
     * Sends the token and file_id and, like requestRename, reloads the list on success.
     */
    private fun requestDelete(id: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("file_id", id)
        Logger.d("test", "删除 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPublishVideo, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "删除 data:$data")
                toast("删除成功")
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "删除 meg:$meg")
            }
        })
    }

    /** Downloads the video on its own thread, as VideoListActivity does. */
    fun requestDownload(url: String?, isOpen: Boolean, title: String) {
        if (!isNotNull(url)) return
        Logger.d("Download", "requestDownload")
        // The file path is built and the download started on this new thread, off the main thread.
        Thread { download(url!!, title) }.start()
    }

    private fun download(url: String, title: String) {
        // For example, title "a" at 123 ms gives a123video.mp4.
        val fileName = title + System.currentTimeMillis() + "video.mp4"
        val baseDir = Environment.getExternalStoragePublicDirectory("screenrecoder")
        // For title "../x", the canonical path leaves screenrecoder, so the prefix test below
        // fails and nothing is downloaded.
        val file = File(baseDir.absolutePath + "/" + fileName)
        // The title comes from the server: the file must stay directly inside baseDir.
        if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
            Logger.d("Download", "下载失败")
            return
        }
        HttpRequest.download(url, file, DownloadFileCallback(this, file))
    }

    private fun requestVipList() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id", 79)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
                Logger.d("test", "会员列表 meg:$meg")
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "会员列表 data:$data")
                val userBean: VipListResponse = Gson().fromJson(data.toString(), VipListResponse::class.java)
                // A reply without data leaves the previous tiers in place.
                if (userBean.data == null) return
                priceAdapter.setList(userBean.data)
                priceAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun requestConfig() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("type", "sand")
        Logger.d("test", "配置信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "配置信息+++++ data:$data")
                // A null parse leaves any earlier config unchanged.
                val configBean = Gson().fromJson(data.toString(), ConfigBean::class.java) ?: return
                config = configBean
            }

            // A failed config request is dropped without a log, so config keeps whatever it held,
            // possibly nothing.
            override fun onError(meg: String?) {
            }
        })
    }

    private fun requestChannel() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id", 79)
        jsonObject.put("code", StringUtil.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val channelData: ChannelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                // With no channel list, payment is off: the loading dialog closes and the guard
                // reopens.
                if (channelData.data == null) {
                    toast("暂停会员充值业务！")
                    hideLoading1()
                    PayBealoon = true
                    return
                }
                // Only the first entry's pay_status decides; any value other than the five listed
                // matches no branch, and nothing further happens here.
                when (val payStatus = channelData.data[0].pay_status) {
                    "alipay", "reapal", "sxy", "sand" -> requestOrderList(id_2, money, payStatus)
                    "false" -> {
                        toast("暂停会员充值业务！")
                        hideLoading1()
                        PayBealoon = true
                    }
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading1()
                PayBealoon = true
            }
        })
    }

    /** The server's pay types; OrderListCallback goes on if it lists [type]. */
    private fun requestOrderList(level_id: Int, money: String, type: String) {
        val jsonObject = JSONObject()
        // Only the token is sent; level_id, money and the channel ride along in OrderListCallback.
        jsonObject.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayType, jsonObject.toString(), OrderListCallback(type, this, level_id, money))
    }

    fun requestOrder(id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("level_id", id)
        Logger.d("test", "获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
                Logger.d("test", "获取订单信息 meg:$meg")
                hideLoading1()
                PayBealoon = true
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取订单信息 data:$data")
                val orderInfo: OrderResponse = Gson().fromJson(data.toString(), OrderResponse::class.java)
                // data is the order string for the Alipay SDK.
                orderInfo.data?.let { executePay(it) }
                // Whether or not an order string came back, the loading dialog closes and the
                // guard reopens once the reply arrives.
                hideLoading1()
                PayBealoon = true
            }
        })
    }

    /** payV2 blocks until the Alipay flow ends, so it runs off the main thread. */
    private fun executePay(payInfo: String) {
        // Captured on the calling thread so the worker holds a fixed Activity for PayTask.
        val activity = requireActivity()
        Thread {
            val result = PayTask(activity).payV2(payInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // The result travels as msg.obj with what set to SDK_PAY_FLAG, which brings it back to
            // the main thread.
            mHandler.sendMessage(msg)
        }.start()
    }

    fun payItem(id: Int, code: String, payType: Int) {
        // The dialog closes and the guard reopens before the pay item request, so a second tier
        // tap can start a new chain while this one is under way.
        hideLoading1()
        PayBealoon = true
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("merchant_type", code)
        jsonObject.put("pay_type", payType)
        // Joined as IMEI_MAC/serial_pseudoID, for example "i_m/s_p" from the four values i, m, s
        // and p.
        jsonObject.put("terminal_info", MacUtil.getIMEI(requireActivity()) + "_" + MacUtil.getMac(requireActivity()) + "/" + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID())
        jsonObject.put("level_id", id)
        jsonObject.put("ip", MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem, jsonObject.toString(), PayItemCallback(code, this, payType))
    }

    /** Pay method chooser for "reapal" and "sxy": WeChat (1) preselected, Alipay 2. */
    fun showPopListView(id: Int, money: String, code: String) {
        hideLoading1()
        PayBealoon = true
        // A Ref, so the radio listener and PopPayAction share one mutable value.
        val payType = Ref.IntRef()
        payType.element = 1
        // Dims the page; the dismiss listener restores alpha 1.
        bgAlpha(0.5f)
        val orderPayment = LayoutInflater.from(requireContext()).inflate(R.layout.template_order_payment_method, null)
        val window = CustomPopWindow.PopupWindowBuilder(requireActivity())
            .setView(orderPayment)
            .size(-1, 1500)
            .setOnDissmissListener(PopupWindow.OnDismissListener {
                bgAlpha(1f)
            })
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(popview, Gravity.BOTTOM, 0, 0)

        // The group is checked before the listener below is attached, so the button text and
        // payType are set here by hand to match.
        orderPayment.findViewById<RadioGroup>(R.id.op_RadioGroup).check(R.id.op_weChat_payment)
        orderPayment.findViewById<Button>(R.id.op_button).text = "微信：${money}元"
        orderPayment.findViewById<TextView>(R.id.op_price).text = money

        // Each change rewrites the button label and the shared payType that PopPayAction holds by
        // reference.
        orderPayment.findViewById<RadioGroup>(R.id.op_RadioGroup)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.op_weChat_payment -> {
                    orderPayment.findViewById<Button>(R.id.op_button).text = "微信：${money}元"
                    payType.element = 1
                }
                R.id.op_aliPay -> {
                    orderPayment.findViewById<Button>(R.id.op_button).text = "支付宝：${money}元"
                    payType.element = 2
                }
            }
        }
        orderPayment.findViewById<Button>(R.id.op_button)?.click(PopPayAction(window, this, id, code, payType))
    }

    /**
     * Builds the cashier SDK request from the server's order fields and the config, as
     * VipActivity does. The sign string assembled here only goes to the log.
     */
    fun paymentInformation(data: PayItem.Data) {
        // Order fields from the server go in first, then the four config fields.
        val jsonObject = JSONObject()
        try {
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
            jsonObject.put("pay_extra", data.pay_extra)

            jsonObject.put("accsplit_flag", config.accsplit_flag)
            jsonObject.put("jump_scheme", config.jump_scheme)
            jsonObject.put("activity_no", config.activity_no)
            jsonObject.put("benefit_amount", config.benefit_amount)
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
            // A null activity_no is never stored by put, so optString returns an empty string and
            // the field stays out of the map; benefit_amount is handled the same way.
            if (!TextUtils.isEmpty(jsonObject.optString("activity_no"))) {
                map["activity_no"] = jsonObject.getString("activity_no")
            }
            if (!TextUtils.isEmpty(jsonObject.optString("benefit_amount"))) {
                map["benefit_amount"] = jsonObject.getString("benefit_amount")
            }
            // After sortMap orders the entries, each is written as key=value& and the string ends
            // with key= and miYao.
            val list: List<Map.Entry<String, String>> = MD5Utils.sortMap(map)
            val sb = StringBuilder()
            for (k in list.indices) {
                sb.append(list[k].key).append("=").append(list[k].value).append("&")
            }
            // The log line drops exactly miYao's length from the end, so it ends in key=***; with
            // a null miYao nothing is dropped and it ends in key=null***.
            sb.append("key").append("=").append(miYao)
            // the sign key itself is kept out of the log
            Log.d("test", sb.substring(0, sb.length - miYao.orEmpty().length) + "***")

            // sign is the server's value from the order data, not derived from the string above.
            jsonObject.put("sign", data.sign)
            Log.d("test", jsonObject.toString())
        } catch (e: Exception) {
            Logger.e("error", "e:$e")
        }
        // The JSON text goes to the cashier SDK from the calling thread.
        PayUtil.CashierPay(requireActivity(), jsonObject.toString())
    }
}
