/*
 * Lists works grouped by date: each row shows the group's time and a nested vertical list, built
 * from a fresh PublicRecordAdapter over the group's items. Taps inside the nested list are raised
 * again through this adapter's own listeners with two indexes, the outer group position and the
 * inner item position. A third listener reacts to taps on the row background. isPublish and all
 * listeners are read during convert, so they must be set before rows are bound to take effect.
 */
package com.renrador.model.ui.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.VideoListResponse

/**
 * Desc: 作品 数据列表
 */
class VideoListAdapter : BaseQuickAdapter<VideoListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_video_list), LoadMoreModule {

    var isPublish = false
    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int,pos: Int, view: View)
    }

    private var mOnLayoutListener: OnLayoutListener? = null

    interface OnLayoutListener {
        fun onItemClick(position: Int,pos: Int, view: View)
    }

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean) {
        holder.setText(R.id.tvDate, item.time)

        val btnRecycleView = holder.getView<RecyclerView>(R.id.rv)
        btnRecycleView.layoutManager = LinearLayoutManager(context)
        // A new inner adapter and layout manager are created on every bind, so the nested list
        // always shows this group's items and the current isPublish value.
        val mAdapter = PublicRecordAdapter(isPublish)
        mAdapter.setList(item.list)
        btnRecycleView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : PublicRecordAdapter.OnItemClickListener {

            override fun onItemClick(
                pos: Int,
                view: View
            ) {
                // holder.layoutPosition is read at tap time, so tapping the third clip of the
                // second group reports 1 and 2.
                mOnItemClickListener?.onItemClick(holder.layoutPosition,pos, view)
            }
        })
        mAdapter.setOnLayoutListener(object : PublicRecordAdapter.OnLayoutListener {

            override fun onItemClick(
                pos: Int,
                view: View
            ) {
                mOnLayoutListener?.onItemClick(holder.layoutPosition,pos, view)
            }
        })
        if(null!=mOnDClickListener){
            holder.getView<LinearLayout>(R.id.video_bg).setOnClickListener{
                mOnDClickListener!!.onItemClick()
            }
        }
    }

    private var mOnDClickListener: OnDClickListener ?=null
    interface OnDClickListener{
        fun onItemClick()
    }
    fun setOnDListener(mOnDClickListener: OnDClickListener){
        this.mOnDClickListener = mOnDClickListener
    }
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }
}
