/*
 * Posts a fixed text to the event bus "test" channel when its start view is clicked, for any
 * listener such as TestFragment. The view model class is supplied, but this fragment does not use
 * it, and its data and start hooks do nothing.
 */
package com.renrador.model.test

import android.widget.TextView

import com.renrador.model.R
import com.renrador.model.base.BaseViewModelFragment
import com.renrador.model.mvvm.view_model.TestViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wudao.supersend.top.click

/**
 * @name BannerFragment
 */
class BannerFragment : BaseViewModelFragment<TestViewModel>() {
    override fun providerVMClass() = TestViewModel::class.java
    override fun layoutId() = R.layout.layout_test_banner
    override fun initView() {

        view?.findViewById<TextView>(R.id.tvStart).click {
            LiveEventBus.get<String>("test").post("内容")
        }
    }

    override fun initData() {
    }

    override fun start() {
    }


    companion object {
        fun newInstance(): BannerFragment {
            return BannerFragment()
        }
    }
}
