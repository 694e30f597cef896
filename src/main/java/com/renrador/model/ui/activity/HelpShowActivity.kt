/*
 * Shows the help screen. After BaseActivity inflates the layout from layoutId, initView gives the
 * shared toolbar a white background, a black back arrow and a black title, and makes the back
 * button open HomeActivity. initData and start do nothing.
 */
package com.renrador.model.ui.activity

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.utils.IntentUtil
import com.wudao.supersend.top.click

class HelpShowActivity : BaseActivity(){


    override fun layoutId(): Int {
        return R.layout.activity_help_show
    }


    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.toolbar_title)?.text = "使用帮助"
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        // The back button hands navigation to IntentUtil.goActivity with HomeActivity as the
        // target, rather than calling finish() on this screen.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            IntentUtil.get().goActivity(this, HomeActivity::class.java)
        }
    }

    override fun initData() {

    }

    override fun start() {
    }


}
