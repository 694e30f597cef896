/*
 * Hosts the main screen: a ViewPager of three fragments kept in step with a RadioGroup tab bar,
 * under a toolbar whose buttons open VipActivity and SettingActivity. On startup, a user without a
 * stored token is sent to LoginActivity. Otherwise two JSON POSTs run in a chain, the channel
 * check and then the user-detail check, and together they may open VipActivity. A tab click and a
 * page swipe each update the other: the RadioGroup listener sets currentItem and toolbar
 * visibility, and the page listener checks the matching RadioButton and sets the title. Activity
 * results go to the first fragment.
 */
package com.renrador.model.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toolbar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.bean.ChannelBean
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.constant.ApiConfig
import com.renrador.model.ui.activity.home.Home1Fragment
import com.renrador.model.ui.activity.home.Home3Fragment
import com.renrador.model.ui.activity.home.Home4Fragment
import com.renrador.model.utils.APKVersionCodeUtils
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.SettingUtil
import com.renrador.model.utils.isNotNull
import com.google.gson.Gson
import com.umeng.commonsdk.UMConfigure
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

class HomeActivity : BaseActivity() {
    private var mBackPressed: Long = 0
    private val TIME_EXIT = 200

    /**
     * Toolbar titles indexed by page position; entry 0 is empty because the title view is hidden
     * on the first page.
     */
    private lateinit var titleList: MutableList<String>
    private lateinit var fragments: ArrayList<Fragment>
    /**
     * Each fragment is created once, with the activity, and reused by MainPagerAdapter.getItem and
     * the tab listener, so the pager never gets fresh instances.
     */
    private var testFragment1 = Home1Fragment.newInstance()
    private var testFragment3 = Home3Fragment.newInstance()
    private var testFragment4 = Home4Fragment.newInstance()
    private lateinit var mTabRadioGroup: RadioGroup
    private lateinit var viewPager: ViewPager
    private var mIndex: Int = 0
    /**
     * The last selected page index, written by the page-change listeners.
     */
    private var pos: Int = 0
    private var mPermissionDialog: AlertDialog? = null
    private val permissionArray = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    private var mPermissionList = ArrayList<String>()
    /**
     * Runs base setup first, then swaps the window transition for a fade and passes SettingUtil's
     * default page to setTop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        setTop(SettingUtil.getDefaultPage())
    }

    override fun layoutId(): Int {
        return R.layout.activity_home
    }

    override fun start() {
    }

    /**
     * Shapes the home toolbar: no back button or title, and the VIP and settings buttons shown. It
     * then initializes the Umeng SDK and branches on the stored token, opening login when the
     * token fails isNotNull and starting the channel check otherwise.
     */
    override fun initData() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.GONE
        findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
        findViewById<ImageView>(R.id.go_vip).setOnClickListener { startActivity(Intent(this@HomeActivity, VipActivity::class.java))}
        findViewById<ImageView>(R.id.go_vip).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.set_up).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.set_up).setOnClickListener { startActivity(Intent(this, SettingActivity::class.java)) }
        //init umeng sdk
        UMConfigure.init(this@HomeActivity, "YOUR_UMENG_APP_KEY", "channel", 1, "");
        //判断是否已经登录，
        if (!SaveUtil.getToken().isNotNull()) {
                // This activity is not finished here, so it stays beneath LoginActivity.
                startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
        } else {
            requestChannel()
        }



    }

    //判断是会员渠道不或者试听渠道
    private fun requestChannel() {
        // The request body carries the token, a fixed app_id of 79 and the build flavor as code.
        var json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 79)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:" + data)
                var bean = Gson().fromJson<ChannelBean>(data.toString(), ChannelBean::class.java)
                if (bean.data != null) {
                    // Only a first entry with status 1 continues; for example {status: 1,
                    // statusNum: 3} leads to requestUserDetail(3), while status 0 stops here.
                    if (bean.data.get(0).status == 1) {
                        //有限制得渠道
                        var limitNum = bean.data.get(0).statusNum
                        //判断用户详情
                        requestUserDetail(limitNum)
                    }
                }
            }

            // Failures are dropped, so the user just stays on the home screen.
            override fun onError(meg: String?) {
            }
        })
    }

    //查询用户详情，未开通会员时跳转会员页
    private fun requestUserDetail(limit: Int) {
        // Only the token is sent for the user-detail lookup.
        var json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                var bean = Gson().fromJson<UserDetailBean>(data.toString(), UserDetailBean::class.java)
                //会员到期时间是null
                if (bean.data.member_time == null) {
                    //登录次数不超过渠道限制次数
                    var currentNum = bean.data.login_num
                    // VipActivity opens only when member_time is null, login_num is at most limit
                    // and is_tourist is not "1". With limit 3, login_num 2 opens it and login_num
                    // 4 does not.
                    if (currentNum!! <= limit && !bean.data.is_tourist.equals("1")) {//不是游客
                        var intent = Intent(this@HomeActivity, VipActivity::class.java)
                        // Unlike the go_vip button launch, this one carries the extra "login".
                        intent.putExtra("login", "login")
                        startActivity(intent)
                    }
                }
            }

            override fun onError(meg: String?) {
            }
        })
    }


    /**
     * Titles and fragments are built in the same order as the pager pages and RadioGroup children:
     * 0 home, 1 video, 2 profile.
     */
    override fun initView() {
        titleList = mutableListOf()
        titleList.add("")
        titleList.add("视频")
        titleList.add("我的")

        fragments = ArrayList()
        fragments.add(testFragment1)//首页
        fragments.add(testFragment3)//视频
        fragments.add(testFragment4)//个人中心
        mTabRadioGroup = findViewById(R.id.tabs_rg)
        viewPager = findViewById(R.id.vp2_fragment)
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        viewPager.adapter = MainPagerAdapter()
        // An offscreen limit equal to the page count (3) keeps every page's fragment attached
        // while swiping.
        viewPager.offscreenPageLimit = fragments.size
        // When a swipe checks a RadioButton, mOnCheckedChangeListener fires; it sets currentItem
        // to the page already shown and applies that page's toolbar visibility.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                //position修改
                pos = position
                //修改title标题
                findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
                //设置选中
                (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }



    /**
     * Finds the checked button's index by scanning the RadioGroup's children, so the tab order
     * must match the pager order. Checking the second child, for example, selects page 1, shows
     * the title in text_color and hides the VIP and settings buttons.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val count = group.childCount
        for (i in 0 until count) {
            if (group.getChildAt(i).id == checkedId) {
                viewPager.currentItem = i
                //根据不同的fg指定不同的标题
                when (i) {
                    0 -> {
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
                        findViewById<ImageView>(R.id.go_vip).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.set_up).visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.text_color))
                        findViewById<ImageView>(R.id.go_vip).visibility = View.GONE
                        findViewById<ImageView>(R.id.set_up).visibility = View.GONE
                    }
                    2 -> {
                        // The profile page hides the whole toolbar; cases 0 and 1 make it visible
                        // again.
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                    }

                }
                // Runs on every tab change, whichever tab was chosen.
                testFragment3?.clearDialog()
                // Stops at the first child whose id matches.
                break
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(mPageChangeListener)
    }


    /**
     * Results go to the home fragment only; the video and profile fragments do not receive them
     * from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        testFragment1.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Hands the pager the three prebuilt fragments by position; any position past 2 falls back to
     * the home fragment.
     */
    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> testFragment1
                1 -> testFragment3
                2 -> testFragment4
                else -> {
                    testFragment1
                }
            }
        }

        /**
         * 不 添加 销毁对应的position
         *
         * @param container
         * @param position
         * @param object
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        }
    }

    //换页监听
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        // Handles a selection the same way as the listener registered in initView: it records the
        // page, sets its title and checks its RadioButton.
        override fun onPageSelected(position: Int) {
            //position修改
            pos = position
            //修改title标题
            findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
            //设置选中
            (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    companion object {
        const val REQ_CODE_INIT_API_KEY = 666
    }

}
