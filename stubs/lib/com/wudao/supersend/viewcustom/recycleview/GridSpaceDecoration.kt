// Stand-in for a UI toolkit library: its grid spacing decoration for RecyclerView.
package com.wudao.supersend.viewcustom.recycleview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] px between neighbouring items of a grid or staggered grid: each item gets half of
 * it on every side, so two neighbours are [space] apart and the outer edges get half.
 */
class GridSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = space / 2
        val other = space - half
        outRect.set(half, half, other, other)
    }
}
