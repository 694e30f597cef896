/*
 * Shows the latest text posted to the event bus "test" channel in its text view. The observer is
 * tied to this fragment's lifecycle, and the supplied view model class goes unused.
 */
package com.renrador.model.test

import android.widget.TextView

import androidx.lifecycle.Observer

import com.renrador.model.R
import com.renrador.model.base.BaseViewModelFragment
import com.renrador.model.mvvm.view_model.TestViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * @name TestFragment
 */
class TestFragment : BaseViewModelFragment<TestViewModel>() {
    override fun providerVMClass() = TestViewModel::class.java
    override fun layoutId() = R.layout.layout_test
    override fun initView() {

        LiveEventBus.get("test", String::class.java).observe(this, Observer {
            // The non-null assertion throws if the fragment view or text view is missing when an
            // event arrives.
            view?.findViewById<TextView>(R.id.tvTest)!!.text = it
        })

    }

    override fun initData() {
    }

    override fun start() {
    }


    companion object {
        fun newInstance(): TestFragment {
            return TestFragment()
        }
    }
}
