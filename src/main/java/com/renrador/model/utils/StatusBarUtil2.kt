/*
 * Paints an activity's status bar white and, from API 23 on, ORs the light-status-bar flag into
 * the decor view's existing visibility bits so icons turn dark without clearing other flags; build
 * it with with(activity), then call init.
 */
package com.renrador.model.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

/** Gives the status bar a white background with dark icons. */
class StatusBarUtil2 private constructor(private val activity: Activity) {

    fun init() {
        val window = activity.window
        window.statusBarColor = Color.WHITE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    companion object {
        fun with(activity: Activity): StatusBarUtil2 = StatusBarUtil2(activity)
    }
}
