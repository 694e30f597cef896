/*
 * A plain RecyclerView adapter, private to this file, shows one icon per Int in its list. Each Int
 * is set as an image resource on the iv_item_icon view of an inflated item_rvone row.
 */
package com.renrador.model.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renrador.model.R

private class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {

    private var list: MutableList<Int> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView attaches rows itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rvone, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.ivIcon.setImageResource(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The icon view is looked up once per holder, not on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: ImageView = itemView.findViewById(R.id.iv_item_icon)
    }
}
