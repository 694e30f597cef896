package com.renrador.model.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The one loading indicator shared by activities and fragments: showing a new one closes the old.
 */
internal object LoadingDialog {
    private var dialog: Dialog? = null
    private var owner: Context? = null

    fun show(context: Context) {
        hide()
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        val d = Dialog(context)
        d.setCancelable(false)
        d.setContentView(ProgressBar(context))
        d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        d.show()
        dialog = d
        owner = context
    }

    /** With an owner, hides only a dialog that owner showed. */
    fun hide(from: Context? = null) {
        if (from != null && from !== owner) return
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
        }
        dialog = null
        owner = null
    }
}
