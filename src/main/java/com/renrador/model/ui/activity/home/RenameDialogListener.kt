/*
 * On confirm, trims surrounding whitespace from the dialog's text and passes it with the item's id
 * to requestRename, turning " a b " into "a b".
 */
package com.renrador.model.ui.activity.home

import android.widget.EditText

import com.renrador.model.bean.VideoListResponse
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog

class RenameDialogListener(val fragment:Home3Fragment, val bean: VideoListResponse.DataBean.ListBean): ActionConfirmEditTextDialog.OnClickListener {
    override fun onClick(etContent: EditText) {
        val trim = etContent.text.toString().trim()
        fragment.requestRename(trim,bean.id)
    }

}
