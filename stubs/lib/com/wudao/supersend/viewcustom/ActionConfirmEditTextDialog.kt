// Stand-in for a UI toolkit library: its confirm dialog with a text field.
package com.wudao.supersend.viewcustom

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout

/**
 * A dialog with one EditText, built in code. The confirm button hands the EditText to
 * [OnClickListener.onClick] and closes the dialog; the cancel button only closes it.
 */
class ActionConfirmEditTextDialog(private val context: Context) {

    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    private var title: String = ""
    private var confirmText: String = "确定"
    private var cancelText: String = "取消"
    private var listener: OnClickListener? = null

    private val etContent: EditText = EditText(context).apply { setSingleLine(true) }

    fun setTitle(title: String): ActionConfirmEditTextDialog {
        this.title = title
        return this
    }

    fun setConfirmText(text: String): ActionConfirmEditTextDialog {
        confirmText = text
        return this
    }

    fun setCancelText(text: String): ActionConfirmEditTextDialog {
        cancelText = text
        return this
    }

    fun setOnClickListener(listener: OnClickListener): ActionConfirmEditTextDialog {
        this.listener = listener
        return this
    }

    fun show(): ActionConfirmEditTextDialog {
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        val container = FrameLayout(context).apply {
            setPadding(padding, padding / 2, padding, 0)
            addView(etContent)
        }
        val d = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(confirmText) { di, _ ->
                listener?.onClick(etContent)
                di.dismiss()
            }
            .setNegativeButton(cancelText) { di, _ -> di.dismiss() }
            .create()
        d.show()
        return this
    }
}
