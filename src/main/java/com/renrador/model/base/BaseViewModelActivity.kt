package com.renrador.model.base

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The view model is made before BaseActivity.onCreate, so initData/initView/start can use it.
 */
abstract class BaseViewModelActivity<VM : ViewModel> : BaseActivity() {

    protected var mViewModel: VM? = null

    open fun providerVMClass(): Class<VM>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        providerVMClass()?.let { mViewModel = ViewModelProvider(this).get(it) }
        super.onCreate(savedInstanceState)
    }
}
