/*
 * Binds public video entries into a staggered grid, sizing each cover to half the screen width
 * while keeping the bitmap's aspect ratio. Covers load as raw bitmaps into a custom target so the
 * ImageView's layout params can be rewritten before the image is set. A missing cover link or
 * avatar link falls back to img_empty. Avatars bypass both the memory and the disk cache, so every
 * bind fetches them again.
 */
package com.renrador.model.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrador.model.R
import com.renrador.model.bean.PublicVideoResponse
import com.renrador.model.utils.isNotNull

class MaterialStaggeredAdapter : BaseQuickAdapter<PublicVideoResponse.DataBean, BaseViewHolder>(
    R.layout.item_home_2_staggered
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PublicVideoResponse.DataBean) {
        if (isNotNull(item.image_long_link)){
            val view = holder.getView<ImageView>(R.id.imageView)
            val options = RequestOptions()
            Glide.with(context)
                .asBitmap()
                .load(item.image_long_link)
                .apply(options)
                .into(object : SimpleTarget<Bitmap>() {
                    // Runs when the bitmap arrives, writing size and image into the view captured
                    // at bind time.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val layoutParams = view.layoutParams
                        // The height is the bitmap's height-to-width ratio times half the screen
                        // width, computed as a Double and then truncated. For example, a 600x900
                        // bitmap on a 1080 px screen gives 900/600*1080/2 = 810 px.
                        val height = (bitmap.height * 1.0 / bitmap.width * getScreenWidth(context) / 2).toInt()
                        layoutParams.height = height
                        layoutParams.width = getScreenWidth(context) / 2
                        view.layoutParams = layoutParams
                        view.setImageBitmap(bitmap)
                    }
                })
        }else{
            Glide.with(context).load(R.drawable.img_empty)
                .into(holder.getView<ImageView>(R.id.imageView))
        }
        if (isNotNull(item.avatar)){
            // When the avatar load fails, img_empty is shown in the head view.
            Glide.with(context)
                .load(item.avatar)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.img_empty)
                .into(holder.getView<ImageView>(R.id.head))
        }else{
            Glide.with(context).load(R.drawable.img_empty)
                .into(holder.getView<ImageView>(R.id.head))
        }
    }

    fun getScreenWidth(context: Context): Int { // 获取屏幕宽度
        // Returns the default display's width in pixels, queried afresh on every call, which is
        // twice per cover load.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }
}
