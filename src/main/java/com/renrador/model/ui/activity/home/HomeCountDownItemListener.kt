/*
 * Handles a choice in the countdown dialog. It maps the row index to a delay in seconds, saves the
 * delay through SaveUtil and shows it in the fragment's homeCountDownText label. It then posts an
 * empty string on the "anim" LiveEventBus channel for any listeners.
 */
package com.renrador.model.ui.activity.home

import android.widget.TextView
import com.renrador.model.R
import com.renrador.model.ui.view.CenterDialog
import com.renrador.model.utils.SaveUtil
import com.jeremyliao.liveeventbus.LiveEventBus

class HomeCountDownItemListener(private val fragment: Home1Fragment) : CenterDialog.OnClickItemListener {

    override fun onItemClick(pos: Int, string: String) {

        // Index 0 gives 0 s, 1 gives 3 s, 2 gives 5 s and 3 gives 9 s. Any other index saves
        // nothing and leaves the label as it is.
        when (pos) {
            0 -> {
                SaveUtil.setDelayTime(0)
                // view!! throws if the fragment no longer has a view.
                fragment.view!!.findViewById<TextView>(R.id.homeCountDownText).text = "0 S"
            }
            1 -> {
                SaveUtil.setDelayTime(3)
                fragment.view!!.findViewById<TextView>(R.id.homeCountDownText).text = "3 S"
            }
            2 -> {
                fragment.view!!.findViewById<TextView>(R.id.homeCountDownText).text = "5 S"
                SaveUtil.setDelayTime(5)
            }
            3 -> {
                fragment.view!!.findViewById<TextView>(R.id.homeCountDownText).text = "9 S"
                SaveUtil.setDelayTime(9)
            }
        }
        // This is posted after every choice, including an index that matched no row.
        LiveEventBus.get<String>("anim").post("")
    }


}
