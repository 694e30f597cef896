package com.renrador.model.ui.view

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

/**
 * Confirmation dialog: title, optional content, a confirm and a cancel button. Each button runs
 * its action, if any, and then the dialog closes.
 */
open class BaseDialog(context: Context) : AlertDialog(context) {

    companion object {
        /**
         * cancelable: back key closes it; cancelOutside: a touch outside closes it; singleButton:
         * only the confirm button is shown.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : BaseDialog> create(
            context: Context?, title: String?, content: String?,
            confirmText: String?, onConfirm: (() -> Unit)?,
            cancelText: String?, onCancel: (() -> Unit)?,
            cancelable: Boolean, cancelOutside: Boolean, singleButton: Boolean
        ): T {
            val dialog = BaseDialog(requireNotNull(context))
            dialog.setTitle(title)
            if (!content.isNullOrEmpty()) dialog.setMessage(content)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText) { _, _ -> onConfirm?.invoke() }
            if (!singleButton) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText) { _, _ -> onCancel?.invoke() }
            }
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable && cancelOutside)
            return dialog as T
        }
    }
}
