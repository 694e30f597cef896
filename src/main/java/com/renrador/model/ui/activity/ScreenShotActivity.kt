/*
 * Screen that only inflates activity_screen_shot; its start, initData and initView hooks are all
 * empty.
 */
package com.renrador.model.ui.activity

import com.renrador.model.R
import com.renrador.model.base.BaseActivity

class ScreenShotActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_screen_shot
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun initView() {
    }
}
