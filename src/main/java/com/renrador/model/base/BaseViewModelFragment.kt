/*
 * Base for fragments that may own a view model. onCreate builds it from providerVMClass, scoped to
 * this fragment, so it exists before onCreateView inflates layoutId() and before the init hooks
 * run. A subclass that returns null keeps mViewModel null. The loading helpers forward to the
 * shared LoadingDialog.
 */
package com.renrador.model.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Inflates layoutId(); once the view exists, initData, initView and start run in that order.
 */
abstract class BaseViewModelFragment<VM : ViewModel> : Fragment() {

    protected var mViewModel: VM? = null

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    open fun providerVMClass(): Class<VM>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        providerVMClass()?.let { mViewModel = ViewModelProvider(this).get(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        start()
    }

    fun showLoading(context: Context?) {
        if (context != null) LoadingDialog.show(context)
    }

    fun hideLoading1() {
        // No owner is passed, so this closes the shared dialog whoever showed it.
        LoadingDialog.hide()
    }
}
