/*
 * Shows a two-column staggered grid of public videos loaded over HTTP, and opens a player activity
 * when an item is tapped. initView sets up the two tab bars, the grid and pull-to-refresh. start
 * requests the list with a fixed app_id, replaces the contents of the shared list and refreshes
 * the adapter. The refresh listener calls start again, so each pull fetches the whole list anew.
 */
package com.renrador.model.ui.activity.home

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.renrador.model.PlayVideoActivity
import com.renrador.model.R
import com.renrador.model.base.BaseViewModelFragment
import com.renrador.model.bean.PublicVideoResponse
import com.renrador.model.constant.ApiConfig
import com.renrador.model.mvvm.view_model.TestViewModel
import com.renrador.model.ui.adapter.MaterialStaggeredAdapter
import com.renrador.model.utils.OkHttpUtils
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.recycleview.GridSpaceDecoration
import kotlinx.android.synthetic.main.layout_home_2.*
import org.json.JSONObject

class Home2Fragment : BaseViewModelFragment<TestViewModel>() {

    /**
     * Backing store for the grid; the adapter is given this same list, and start clears and
     * refills it on each successful load.
     */
    var list: MutableList<PublicVideoResponse.DataBean> = ArrayList()

    val mAdapter: MaterialStaggeredAdapter = MaterialStaggeredAdapter()

    companion object {

        fun newInstance(): Home2Fragment = Home2Fragment()
    }

    override fun providerVMClass(): Class<TestViewModel>? = TestViewModel::class.java

    override fun layoutId(): Int = R.layout.layout_home_2

    override fun initView() {

        selectBar1()

        click(bar1Layout) {
            selectBar1()
        }

        click(bar2Layout) {
            selectBar2()
        }

        rvMaterial.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)// 布局管理器
        rvMaterial.addItemDecoration(GridSpaceDecoration(4))

        mAdapter.setList(list)
        rvMaterial.adapter = mAdapter
        // i is the tapped adapter position, and the player gets that item's long_link as its "url"
        // extra.
        mAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(activity, PlayVideoActivity::class.java)
            intent.putExtra("url", mAdapter.data[i].long_link)
            startActivity(intent)
        }

        refreshLayout.setOnRefreshListener { start() }
    }

    override fun start() {
        // The refresh layout stays hidden while a request is in flight; both callbacks make it
        // visible again after 800 ms.
        refreshLayout?.visibility = View.INVISIBLE
        val params = HashMap<String, String>()
        params["app_id"] = "79"
        OkHttpUtils.getInstance().getJson(ApiConfig.requestPublicVideo, params, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "广场 data:$data")
                val response = Gson().fromJson(data.toString(), PublicVideoResponse::class.java)
                // Clearing before adding replaces the old items, so repeated refreshes do not pile
                // up duplicates.
                list.clear()
                list.addAll(response.data)
                mAdapter.setList(list)
                mAdapter.notifyDataSetChanged()
                // Both the refresh and load-more indicators are stopped, whichever gesture started
                // the request.
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                val handler = Handler()
                handler.postDelayed({
                    refreshLayout?.visibility = View.VISIBLE
                }, 800)
            }

            override fun onError(meg: String) {
                Logger.d("test", "广场 meg:$meg")
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                val handler = Handler()
                handler.postDelayed({
                    refreshLayout?.visibility = View.VISIBLE
                }, 800)
            }
        })
    }

    /**
     * selectBar1 and selectBar2 mirror each other, so one tab is selected and only its indicator
     * is visible; neither one changes the loaded data.
     */
    private fun selectBar1() {
        tvBar1.isSelected = true
        tvBar2.isSelected = false
        viewBar1.visibility = View.VISIBLE
        viewBar2.visibility = View.GONE

    }

    private fun selectBar2() {
        tvBar1.isSelected = false
        tvBar2.isSelected = true
        viewBar1.visibility = View.GONE
        viewBar2.visibility = View.VISIBLE
    }

    override fun initData() {
    }
}
