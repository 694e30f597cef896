// Stand-in for a UI toolkit library: its service agreement / privacy policy consent dialog.
package com.wudao.supersend.viewcustom

import android.app.AlertDialog
import android.content.Context

/**
 * First-start consent dialog, built in code: "同意" calls [OnClickListener], "不同意" calls
 * [OnCancelListener]; both close the dialog. Setters may come in any order, [show] builds it.
 */
class ActionServicePrivateDialog {

    interface OnClickListener {
        fun onClick()
    }

    interface OnCancelListener {
        fun onClick()
    }

    private var context: Context? = null
    private var cancelable = true
    private var onClickListener: OnClickListener? = null
    private var onCancelListener: OnCancelListener? = null
    private var dialog: AlertDialog? = null

    fun build(context: Context): ActionServicePrivateDialog {
        this.context = context
        return this
    }

    fun setCancelable(cancelable: Boolean): ActionServicePrivateDialog {
        this.cancelable = cancelable
        dialog?.setCancelable(cancelable)
        return this
    }

    fun setOnClickListener(listener: OnClickListener): ActionServicePrivateDialog {
        onClickListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelListener): ActionServicePrivateDialog {
        onCancelListener = listener
        return this
    }

    fun show(): ActionServicePrivateDialog {
        val ctx = context ?: throw IllegalStateException("build(context) was not called")
        val d = AlertDialog.Builder(ctx)
            .setTitle(TITLE)
            .setMessage(MESSAGE)
            .setCancelable(cancelable)
            .setPositiveButton("同意") { di, _ ->
                di.dismiss()
                onClickListener?.onClick()
            }
            .setNegativeButton("不同意") { di, _ ->
                di.dismiss()
                onCancelListener?.onClick()
            }
            .create()
        dialog = d
        d.show()
        return this
    }

    companion object {
        const val TITLE = "服务协议和隐私政策"
        const val MESSAGE = "欢迎使用！在使用前请阅读《用户协议》和《隐私政策》，了解我们如何收集、使用和保护您的信息。" +
                "点击“同意”即表示您已阅读并同意上述协议；点击“不同意”将退出应用。"
    }
}
