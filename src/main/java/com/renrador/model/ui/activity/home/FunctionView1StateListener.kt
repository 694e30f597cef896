/*
 * Handles the float window's lifecycle and movement callbacks by logging each one under the tag
 * "ViewStateListener" and doing nothing else. No state is kept and no other code is called from
 * these methods.
 */
package com.renrador.model.ui.activity.home

import com.wudao.supersend.utils.Logger
import com.yhao.floatwindow.ViewStateListener

class FunctionView1StateListener : ViewStateListener {


    override fun onMoveAnimEnd() {
        Logger.d("ViewStateListener", "onMoveAnimEnd");
    }

    override fun onBackToDesktop() {
        Logger.d("ViewStateListener", "onBackToDesktop");
    }

    override fun onMoveAnimStart() {
        Logger.d("ViewStateListener", "onMoveAnimStart");
    }

    /**
     * The new x and y are only written to the log, so nothing here keeps the window's position.
     */
    override fun onPositionUpdate(x: Int, y: Int) {
        Logger.d("ViewStateListener", "onPositionUpdate x：$x y: $y ");
    }

    override fun onShow() {
        Logger.d("ViewStateListener", "onShow");
    }

    override fun onHide() {
        Logger.d("ViewStateListener", "onHide");
    }

    override fun onDismiss() {
        Logger.d("ViewStateListener", "onDismiss");
    }

}
