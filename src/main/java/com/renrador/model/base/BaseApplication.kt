package com.renrador.model.base

import android.app.Application
import android.content.Context

/**
 * Keeps the application context for the utils (SaveUtil's preferences, Glide, FloatWindow,
 * DensityUtil).
 */
class BaseApplication : Application() {

    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}
