package com.renrador.model.base

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.renrador.model.R
import com.renrador.model.utils.toast

/**
 * onCreate sets layoutId() and then calls initData, initView and start, in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    val TAG: String = javaClass.simpleName

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    override fun onDestroy() {
        LoadingDialog.hide(this)
        super.onDestroy()
    }

    /** Writes the shared toolbar's title, if this layout has one. */
    fun setTop(title: String) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    /** Dims (alpha < 1) or restores (1) this window, e.g. behind a popup. */
    fun bgAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    fun showLoading(context: Context?) {
        if (context != null) LoadingDialog.show(context)
    }

    fun hideLoading1() {
        LoadingDialog.hide()
    }

    fun showToastSuccess(context: Context, msg: String) {
        toast(context, msg)
    }

    fun showToastFailure(context: Context, msg: String) {
        toast(context, msg)
    }
}
