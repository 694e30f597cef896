/*
 * Binds one recorded or published video per row: cover image, title, duration, size and click
 * handlers. A missing image, title or size falls back to a bundled drawable, a default title or
 * 0M. Taps on the attach button and on the bottom area go out with the row position through two
 * optional listeners, while a tap on the row body opens PlayVideoActivity with the video link. The
 * isPublish flag is fixed at construction and decides whether the function bar is shown.
 */
package com.renrador.model.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.PlayVideoActivity
import com.renrador.model.R
import com.renrador.model.bean.VideoListResponse
import com.renrador.model.utils.isNotNull
import com.wudao.supersend.top.click

class PublicRecordAdapter(val isPublish: Boolean) :
    BaseQuickAdapter<VideoListResponse.DataBean.ListBean, BaseViewHolder>(R.layout.item_rv_recoder_public), LoadMoreModule {

    /**
     * Receives tvAttach taps; set it before rows are bound, because convert attaches the click
     * handler only when a listener exists at bind time.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    /**
     * Receives layoutBottom taps and follows the same bind-time rule as the attach listener.
     */
    private var mOnLayoutListener: OnLayoutListener? = null
    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View)
    }

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean.ListBean) {
        if (isNotNull(item.image_long_link)) {
            Glide.with(context).load(item.image_long_link).into(holder.getView(R.id.imageView))
        } else {
            Glide.with(context).load(R.drawable.img_material2).into(holder.getView(R.id.imageView))
        }
        if (isNotNull(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            holder.setText(R.id.tvTitle, "标题")
        }
        // 秒数格式化为 分：秒
        val hou = item.time / 60
        // item.time holds seconds: 125 gives hou 2 and miao 5, so the text is 2, the separator,
        // then 05; 45 gives hou 0, so the text is 00:45.
        val miao = item.time % 60
        var time = if (hou != 0L) {
            "$hou："
        } else {
            "00:"
        }
        time += if (miao != 0L) {
            // Seconds under ten get a leading zero, so 7 shows as 07, and exactly zero shows as
            // 00.
            if (miao < 10) {
                "0$miao"
            } else {
                miao
            }
        } else {
            "00"
        }
        holder.setText(R.id.tvTime, time)
        if (isNotNull(item.size)) {
            holder.setText(R.id.tvSize, item.size + "M")
        } else {
            holder.setText(R.id.tvSize, "0M")
        }
        if (mOnItemClickListener != null) {
            holder.getView<TextView>(R.id.tvAttach).click {
                // layoutPosition is read when the tap happens, so it gives the row's place at that
                // moment rather than at bind time.
                mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.tvAttach))
            }
        }
        if (mOnLayoutListener != null) {
            holder.getView<TextView>(R.id.layoutBottom).click {
                mOnLayoutListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.layoutBottom))
            }
        }
        //判断是我的作品
        if (isPublish) {
            holder.getView<LinearLayout>(R.id.functionLayout).visibility = View.VISIBLE
        } else {
            holder.getView<LinearLayout>(R.id.functionLayout).visibility = View.GONE
        }
        holder.getView<LinearLayout>(R.id.linearLayout).click {
            // This handler is set on every bind, whatever listeners exist, and passes long_link
            // under the url extra.
            context.startActivity(Intent(context,PlayVideoActivity::class.java).putExtra("url",item.long_link))
        }
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }
}
