/*
 * Handles a choice in the frame-rate dialog. It turns the row index into frames per second, saves
 * the value through SaveUtil.setFrames and writes it into the fragment's homeFrameText label. Each
 * row sets both the saved value and the label, so the two always agree for a matched index.
 */
package com.renrador.model.ui.activity.home

import android.widget.TextView
import com.renrador.model.R
import com.renrador.model.ui.view.CenterDialog
import com.renrador.model.utils.SaveUtil

class HomeFrameItemListener(private val fragment: Home1Fragment) : CenterDialog.OnClickItemListener {

    override fun onItemClick(pos: Int, string: String) {
        // Index 1 through 4 give 20, 30, 40 and 50 FPS. For example, pos 3 saves 40 and shows "40
        // FPS". Index 0 and index 5 both give 60. Any other index changes nothing.
        when (pos) {
            0 -> {
                SaveUtil.setFrames(60)
                // view!! throws if the fragment's view has already been destroyed.
                fragment.view!!.findViewById<TextView>(R.id.homeFrameText).text = "60 FPS"
            }
            1 -> {
                SaveUtil.setFrames(20)
                fragment.view!!.findViewById<TextView>(R.id.homeFrameText).text = "20 FPS"
            }
            2 -> {
                SaveUtil.setFrames(30)
                fragment.view!!.findViewById<TextView>(R.id.homeFrameText).text = "30 FPS"
            }
            3 -> {
                SaveUtil.setFrames(40)
                fragment.view!!.findViewById<TextView>(R.id.homeFrameText).text = "40 FPS"
            }
            4 -> {
                SaveUtil.setFrames(50)
                fragment.view!!.findViewById<TextView>(R.id.homeFrameText).text = "50 FPS"
            }
            5 -> {
                SaveUtil.setFrames(60)
                fragment.view!!.findViewById<TextView>(R.id.homeFrameText).text = "60 FPS"
            }
        }
    }
}
