/*
 * Binds VIP privileges the same way as the privilege list but with its own row layout: content
 * becomes the title and id is the Glide image source.
 */
package com.renrador.model.ui.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.PublicBean

/**
 * Desc: VIP 特权 列表
 */
class VipRightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_vip), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvTitle, item.content)
        // id must hold something Glide can load, as no fallback image is given here.
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))
    }
}
