package com.renrador.model.ui.view

import android.content.Context

import androidx.appcompat.app.AlertDialog

/**
 * A centred list of choices. Tapping one calls the listener with its index and text and closes
 * the dialog.
 */
class CenterDialog(private val context: Context) {
    private var items: List<String> = emptyList()
    private var listener: OnClickItemListener? = null

    interface OnClickItemListener {
        fun onItemClick(pos: Int, string: String)
    }

    fun builder(items: MutableList<String>): CenterDialog {
        this.items = items
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): CenterDialog {
        this.listener = listener
        return this
    }

    fun show() {
        AlertDialog.Builder(context)
            .setItems(items.toTypedArray()) { dialog, which ->
                listener?.onItemClick(which, items[which])
                dialog.dismiss()
            }
            .show()
    }
}
