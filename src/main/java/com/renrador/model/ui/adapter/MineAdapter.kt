/*
 * Renders each PublicBean as a layout_mine row. Its id field is handed to Glide as the image
 * model, and its content text fills tvContent.
 */
package com.renrador.model.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.PublicBean

class MineAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_mine),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id)
            .into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
    }
}
