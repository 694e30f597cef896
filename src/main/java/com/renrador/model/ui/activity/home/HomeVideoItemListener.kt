/*
 * Handles a choice in the video-quality dialog. It saves the raw row index through
 * SaveUtil.setVideo and shows a matching resolution label in the fragment's homeVideoText.
 */
package com.renrador.model.ui.activity.home

import android.widget.TextView
import com.renrador.model.R
import com.renrador.model.ui.view.CenterDialog
import com.renrador.model.utils.SaveUtil

class HomeVideoItemListener(private val fragment: Home1Fragment) : CenterDialog.OnClickItemListener {


    override fun onItemClick(pos: Int, string: String) {
        // The index, not a resolution, is saved, and this happens before the switch. An
        // out-of-range index is still stored while the label stays unchanged.
        SaveUtil.setVideo(pos)
        // The labels are 0 → "720 P", 1 → "480 P", 2 → "720 P" and 3 → "1080 P".
        when (pos) {
            0 -> {
                fragment.view!!.findViewById<TextView>(R.id.homeVideoText).text = "720 P"
            }
            1 -> {
                fragment.view!!.findViewById<TextView>(R.id.homeVideoText).text = "480 P"
            }
            2 -> {
                fragment.view!!.findViewById<TextView>(R.id.homeVideoText).text = "720 P"
            }
            3 -> {
                fragment.view!!.findViewById<TextView>(R.id.homeVideoText).text = "1080 P"
            }
        }
    }


}
