/*
 * Shows VIP remark lines as plain text, one row per PublicBean, filled from its content field with
 * no image or click handling.
 */
package com.renrador.model.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.PublicBean

class VipRemarkAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_vip_remark), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvTitle, item.content)
    }
}
