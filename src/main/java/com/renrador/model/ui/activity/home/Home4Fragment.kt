/*
 * A profile and menu screen: initData appends six fixed menu entries to mList, and initView binds
 * that list to a RecyclerView and wires click handlers that open other activities. Every onResume
 * calls start, which posts the saved token to the user-detail endpoint and fills in the avatar,
 * ID, name and membership-expiry views from the reply. logout puts those views back to their
 * placeholder text, clears SaveUtil.token and opens LoginActivity. The item click handler matches
 * the label text in mList, so the labels added in initData and the strings in that handler must
 * stay identical.
 */
package com.renrador.model.ui.activity.home

import android.content.Intent
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renrador.model.R
import com.renrador.model.base.BaseApplication
import com.renrador.model.base.BaseViewModelFragment
import com.renrador.model.bean.PublicBean
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.constant.ApiConfig
import com.renrador.model.mvvm.view_model.TestViewModel
import com.renrador.model.ui.activity.ClauseActivity
import com.renrador.model.ui.activity.CustomerServiceActivity
import com.renrador.model.ui.activity.LoginActivity
import com.renrador.model.ui.activity.PrivateActivity
import com.renrador.model.ui.activity.SettingActivity
import com.renrador.model.ui.activity.UseEditActivity
import com.renrador.model.ui.activity.VideoListActivity
import com.renrador.model.ui.activity.VipActivity
import com.renrador.model.ui.adapter.MineAdapter
import com.renrador.model.ui.view.BaseDialog
import com.renrador.model.utils.APKVersionCodeUtils
import com.renrador.model.utils.DateUtil
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.isNotNull
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import org.json.JSONObject

class Home4Fragment : BaseViewModelFragment<TestViewModel>() {

    /**
     * Holds the menu rows. The click handler reads its position i from this list, so the order
     * here is the order shown on screen.
     */
    private val mList = mutableListOf<PublicBean>()


    companion object{
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }

    /**
     * Entries are appended without clearing the list first, so a second call would show every row
     * twice.
     */
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_vip, "会员专属权益"))
        mList.add(PublicBean(R.drawable.img_mine_setting, "设置"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "注册协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "删除账户"))
    }

    /**
     * Runs on every resume, so the profile views are fetched again each time the user comes back
     * from another activity.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    override fun initView() {

        // requireView throws if the fragment has no view yet, so this must run after the layout
        // has been inflated.
        requireView().findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(context)
        val adapter = MineAdapter()
        adapter.setList(mList)
        requireView().findViewById<RecyclerView>(R.id.rvMine).adapter = adapter
        // The publish-area handlers differ only in their extras: this one sends type "3" with no
        // "release" extra, and the next three send type "2", "1" and "-1", each with release "1".
        view?.findViewById<TextView>(R.id.tvPublish)?.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","3")
            startActivity(intent)
        }
        view?.findViewById<LinearLayout>(R.id.publishLayout)?.click {

            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","2")
            intent.putExtra("release","1")
            startActivity(intent)

        }

        view?.findViewById<LinearLayout>(R.id.auditLayout)?.click {

            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","1")
            intent.putExtra("release","1")
            startActivity(intent)

        }

        view?.findViewById<LinearLayout>(R.id.deleteLayout)?.click {

            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","-1")
            intent.putExtra("release","1")
            startActivity(intent)

        }

        view?.findViewById<LinearLayout>(R.id.rvEditMine)?.click {
            startActivity(Intent(activity, UseEditActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.rvVersion).text = "版本：V${APKVersionCodeUtils.getVerName(activity)}"

        // When no token is saved, the tap does nothing. Otherwise, confirming the dialog calls
        // logout.
        view?.findViewById<TextView>(R.id.rvExit)?.click {
            if (isNotNull(SaveUtil.token)) {
                BaseDialog.create<BaseDialog>(activity, "是否退出当前帐户", "", "确定", {
                    logout()
                }, "取消", null, true, true, false).show()
            }
        }

        // Dispatch uses the label text of mList[i], not the index itself, so a row whose text
        // matches no branch does nothing.
        adapter.setOnItemClickListener { adapter, view, i ->
            Log.d("test", "click position$i")

            when (mList[i].content) {

                "会员专属权益" -> {
                    startActivity(Intent(activity, VipActivity::class.java))
                }

                "客服" -> {
                    startActivity(Intent(activity, CustomerServiceActivity::class.java))
                }

                "设置" -> {
                    startActivity(Intent(activity, SettingActivity::class.java))
                }

                "删除账户" -> {
                    if (isNotNull(SaveUtil.token)) {
                        BaseDialog.create<BaseDialog>(activity, "是否注销当前帐户", "", "确定", {
                            logout()
                        }, "取消", null, true, true, false).show()
                    }
                }

                "注册协议" -> {
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }

                "隐私协议" -> {
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }

            }
        }

    }

    /**
     * The views are reset before the token is cleared, and then LoginActivity opens with
     * FLAG_ACTIVITY_CLEAR_TOP. view!! throws if the fragment's view has already been destroyed.
     */
    private fun logout() {
        Glide.with(BaseApplication.mContext).load(
            R.drawable.img_headview_default
        ).into(view!!.findViewById<ImageView>(R.id.head_view))
        view?.findViewById<TextView>(R.id.tvID)?.text = "用户ID：暂未登录"
        view?.findViewById<TextView>(R.id.tvName)?.text = "用户名称：暂未登录"
        view?.findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
        SaveUtil.token = null
        startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun providerVMClass(): Class<TestViewModel>? = TestViewModel::class.java


    /**
     * Sends {"token": token} as JSON. In org.json, putting a null value removes the key, so with
     * no saved token the body is just "{}".
     */
    override fun start() {

        val json = JSONObject().apply {
            put("token", SaveUtil.token)
        }

        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean: UserDetailBean =
                        Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // If the reply has no data object, the method returns and the views keep
                    // whatever they showed before.
                    if (bean.data == null) return
                    // The token is checked again here, so a reply that arrives after logout cannot
                    // overwrite the placeholder text.
                    if (isNotNull(SaveUtil.token)) {
                        Glide.with(BaseApplication.mContext).load(bean.data.avatar).into(
                            view!!.findViewById<ImageView>(
                                R.id.head_view
                            )
                        )
                        view?.findViewById<TextView>(R.id.tvID)?.text = "用户ID：" + bean.data.id
                        view?.findViewById<TextView>(R.id.tvName)?.text =
                            "用户名称：" + bean.data.name

                        // member_time is read as seconds and scaled to milliseconds before
                        // formatting. For example, 1700000000 becomes 1700000000000, which is
                        // passed to DateUtil.TimeYMDHM as a string.
                        if (bean.data.member_time != null) {
                            view?.findViewById<TextView>(R.id.tvTime)?.text =
                                "会员有效期：" + DateUtil.TimeYMDHM((bean.data.member_time.toInt() * 1000L).toString())
                        } else {
                            view?.findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：未开通会员"
                        }
                    }
                }

                // Failures are only logged, and the views keep their current values.
                override fun onError(meg: String) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }


}
