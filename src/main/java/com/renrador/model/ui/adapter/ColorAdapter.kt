/*
 * Binds each Int item into the ivColor image of an item_color row; Glide treats the Int as a
 * drawable resource id. LoadMoreModule adds the library's load-more paging support.
 */
package com.renrador.model.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R

class ColorAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_color),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Int) {
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.ivColor))
    }
}
