/*
 * Implements each float window state callback by writing one log line under the tag "listener". It
 * keeps no state and changes nothing in the UI, so replacing it only affects logging.
 */
package com.renrador.model.ui.activity.home

import com.wudao.supersend.utils.Logger
import com.yhao.floatwindow.ViewStateListener

class FunctionView2StateListener : ViewStateListener {

    override fun onBackToDesktop() {
        Logger.d("listener", "onBackToDesktop")
    }

    override fun onMoveAnimStart() {
        Logger.d("listener", "onMoveAnimStart")
    }

    override fun onMoveAnimEnd() {
        Logger.d("listener", "onMoveAnimEnd")
    }

    override fun onPositionUpdate(x: Int, y: Int) {
        // The coordinates are logged and then dropped.
        Logger.d("listener", "onPositionUpdate   x:${x}  y:${y}")
    }

    override fun onDismiss() {
        Logger.d("listener", "onDismiss")
    }

    override fun onShow() {
        Logger.d("listener", "onShow")
    }

    override fun onHide() {
        Logger.d("listener", "onHide")
    }
}
