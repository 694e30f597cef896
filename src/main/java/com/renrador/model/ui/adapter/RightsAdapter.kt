/*
 * Shows privilege entries, one row each, with the content text as the title and an icon loaded by
 * Glide.
 */
package com.renrador.model.ui.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.PublicBean

/**
 * Desc: 特权 列表
 */
class RightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvTitle, item.content)
        // Whatever id holds is passed straight to Glide as the image source, so it must be a value
        // Glide can load.
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))
    }
}
