/*
 * Confirm handler for a rename dialog. The entered text, trimmed of surrounding whitespace, is
 * sent with the item's id to requestRename, so "  clip " becomes "clip".
 */
package com.renrador.model.ui.activity.home

import android.widget.EditText

import com.renrador.model.bean.VideoListResponse
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog

class RenameClickListener(val fragment:Home3Fragment,val bean: VideoListResponse.DataBean.ListBean): ActionConfirmEditTextDialog.OnClickListener {

    override fun onClick(etContent: EditText) {
        val trim = etContent.text.toString().trim()
        fragment.requestRename(trim,bean.id)
    }
}
