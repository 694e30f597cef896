/*
 * Supplies banner pages from a list of Int image models. onCreateHolder builds a full-size,
 * center-cropped ImageView in code with no layout inflation, and onBindView has Glide load the
 * page's Int into it. ImageHolder only exposes that ImageView, which is also the holder's item
 * view.
 */
package com.renrador.model.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(imageUrls: List<Int>) :
    BannerAdapter<Int, ImageAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val context = parent!!.context

        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: Int, position: Int, size: Int) {
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView

        init {
            // The cast holds because onCreateHolder passes an ImageView as the view.
            imageView = view as ImageView
        }
    }
}
