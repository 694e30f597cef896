// Stand-in for a UI toolkit library: its Logger, forwarding to android.util.Log.
package com.wudao.supersend.utils

import android.util.Log

object Logger {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag ?: "Logger", msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: "Logger", msg ?: "null")
    }
}
