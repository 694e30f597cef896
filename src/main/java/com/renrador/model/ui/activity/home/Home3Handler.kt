/*
 * Handler subclass whose handleMessage leaves every received message unhandled.
 */
package com.renrador.model.ui.activity.home

import android.os.Handler
import android.os.Message

class Home3Handler : Handler(){


    override fun handleMessage(msg: Message) {
    }
}
