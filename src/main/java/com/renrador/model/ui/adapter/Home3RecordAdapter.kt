/*
 * Fills each recording row from a list entry, and uses a placeholder image or fixed placeholder
 * text when the thumbnail link, title, time or size is missing. Row buttons report back through
 * two optional callbacks. OnItemClickListener receives an action code for download, delete or
 * edit, and OnLayoutListener receives taps on the whole row. The listeners must be set before rows
 * are bound, because convert attaches click handlers only when the matching listener is non-null
 * at bind time.
 */
package com.renrador.model.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.VideoListResponse
import com.renrador.model.utils.DateUtil
import com.renrador.model.utils.isNotNull
import com.wudao.supersend.top.click

class Home3RecordAdapter : BaseQuickAdapter<VideoListResponse.DataBean.ListBean, BaseViewHolder>(R.layout.item_rv_recoder),
    LoadMoreModule {

    /**
     * Read on every bind, so assigning it later affects only rows bound afterwards.
     */
    var mOnItemClickListener: OnItemClickListener? = null

    var mOnLayoutListener: OnLayoutListener? = null

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean.ListBean) {
        if (isNotNull(item.image_long_link)) {
            Glide.with(context).load(item.image_long_link).into(holder.getView<ImageView>(R.id.imageView))
        } else {
            Glide.with(context).load(R.drawable.img_material2).into(holder.getView<ImageView>(R.id.imageView))
        }
        if (isNotNull(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            holder.setText(R.id.tvTitle, "标题")
        }
        // A create_time of 0 counts as unset and shows the 录制时间 label; any other value is
        // formatted by DateUtil.
        if (item.create_time != 0L) {
            holder.setText(R.id.tvDate, DateUtil.getCurrentTimeLong(item.create_time))
        } else {
            holder.setText(R.id.tvDate, "录制时间")
        }
        // The size is concatenated as given with an M suffix, so a size of 12.5 renders as
        // 视频大小：12.5M.
        if (isNotNull(item.size)) {
            holder.setText(R.id.tvSize, "视频大小：" + item.size + "M")
        } else {
            holder.setText(R.id.tvSize, "视频大小：0M")
        }
        // Handlers read holder.layoutPosition when clicked rather than capturing the bind-time
        // position, so they stay correct after items move. Each passes tagView as the view, with
        // state 1 for download, 2 for delete and 3 for edit.
        if (mOnItemClickListener != null) {
            holder.getView<ImageView>(R.id.download).click {
                val pos = holder.layoutPosition
                mOnItemClickListener?.onItemClick(pos, holder.getView<View>(R.id.tagView), 1)
            }
            holder.getView<ImageView>(R.id.del).click {
                val pos = holder.layoutPosition
                mOnItemClickListener?.onItemClick(pos, holder.getView<View>(R.id.tagView), 2)
            }
            holder.getView<ImageView>(R.id.edit).click {
                val pos = holder.layoutPosition
                mOnItemClickListener?.onItemClick(pos, holder.getView<View>(R.id.tagView), 3)
            }
        }
        // A whole-row tap uses the same click-time position lookup but carries no action code.
        if (mOnLayoutListener != null){
            holder.getView<RelativeLayout>(R.id.layoutView).click {
                val pos = holder.layoutPosition
                mOnLayoutListener?.onItemClick(pos, holder.getView<View>(R.id.tagView))
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, state: Int)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnLayoutListener{
        fun onItemClick(pos: Int, view: View)
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener){
        this.mOnLayoutListener = mOnLayoutListener
    }
}
