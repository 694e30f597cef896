/*
 * Shows VIP price plans, each with a formatted price, a length in days and a count of users who
 * chose it, and reports taps on the buy button with the row position.
 */
package com.renrador.model.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.VipListResponse
import com.renrador.model.utils.StringUtil
import com.wudao.supersend.top.click

/**
 * Desc: 会员 金额 列表数据
 */
class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_vip_price), LoadMoreModule {

    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        // The amount goes through StringUtil.ifMoney and gets a yuan sign in front.
        holder.setText(R.id.tvPrice, "¥" + StringUtil.ifMoney(item.money))
        holder.setText(R.id.tvTitle, "${item.day_time}天")
        // day_time and user_num are inserted as they are into fixed labels.
        holder.setText(R.id.tvRemark, "已有${item.user_num}位用户选择")
        // The button handler is attached only if a listener was set before this row was bound.
        if (mOnItemClickListener != null) {
            holder.getView<TextView>(R.id.tvBtn).click {
                mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.tvBtn))
            }
        }
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }
}
