/*
 * Click action for an item's dialog. Members start a download of the item's long_link under its
 * title, which must be non-null. Non-members see the centered popup over a background dimmed to
 * half opacity.
 */
package com.renrador.model.ui.activity.home

import android.view.Gravity
import android.widget.TextView

import com.renrador.model.bean.VideoListResponse

class ShowDialogAction(val bean: VideoListResponse.DataBean.ListBean, val fragment: Home3Fragment) : Function1<TextView,Unit>{

    override fun invoke(view: TextView) {

        val link = bean.long_link
        if (fragment.isMember) {
            //下载
            val name = bean.title
            fragment.requestDownload(link, true, name!!)
            fragment.clearDialog()
        } else {
            //非会员时弹出弹窗

           fragment.mPopupWindow.showAtLocation(fragment.popview, Gravity.CENTER, 0, 0)
            fragment.bgAlpha(0.5f)

        }
        // Reached in both branches, so the dialog is cleared for non-members too.
        fragment.clearDialog()
    }

}
