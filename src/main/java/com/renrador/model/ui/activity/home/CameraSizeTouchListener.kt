/*
 * Handles touches on a floating camera preview and treats a drag as a request to resize it. On
 * finger down it records where the touch started. On finger up it works out the drag offset. If
 * the offset is large enough, it tears down the "functionView3" float window and the camera,
 * stores the window position in the fragment, and rebuilds the view with its size changed by the
 * offset. The start point and the offset live in Ref.FloatRef objects that are passed in, so the
 * code that created this listener also holds them.
 */
package com.renrador.model.ui.activity.home

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.wudao.supersend.utils.Logger
import com.yhao.floatwindow.FloatWindow
import kotlin.jvm.internal.Ref

class CameraSizeTouchListener(
    private val startX: Ref.FloatRef,
    private val startY: Ref.FloatRef,
    private val offsetX: Ref.FloatRef,
    private val offsetY: Ref.FloatRef,
    private val fragment: Home1Fragment,
    private val width: Int,
    private val height: Int

) : View.OnTouchListener {


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX.element = event.x
                startY.element = event.y
                Logger.d("OnTouchListener", "ACTION_DOWN  startX:${startX.element}  startY:${startY.element}")
            }
            MotionEvent.ACTION_UP -> {
                Logger.d("OnTouchListener", "ACTION_UP")
                Logger.d("OnTouchListener", "ACTION_MOVE  event.x:${event.x}    event.y: ${event.y}")
                offsetX.element = event.x - startX.element
                offsetY.element = event.y - startY.element
                Logger.d("OnTouchListener", "ACTION_MOVE  offsetX:${offsetX.element}  offsetY:${offsetY.element}")
                // The view is rebuilt only if it moved more than 10 px on either axis. For
                // example, a drag from (100,100) to (105,130) gives offsets of 5 and 30, so the
                // new height becomes height + 30 and the new width becomes width + 5.
                if (offsetX.element > 10 || offsetX.element < -10 || offsetY.element > 10 || offsetY.element < -10) {
                    FloatWindow.get("functionView3").hide()
                    fragment.view3.rootView.visibility = View.GONE
                    fragment.camera!!.stopPreview()
                    fragment.camera!!.release()
                    //记录view位置
                    fragment.floatCameraX = FloatWindow.get("functionView3").x
                    fragment.floatCameraY = FloatWindow.get("functionView3").y
                    FloatWindow.destroy("functionView3")
                    val handler = Handler()
                    // createView3 runs 10 ms later on this thread's looper, after this touch event
                    // has been handled.
                    handler.postDelayed({
                        fragment.createView3((width + offsetX.element).toInt(), (height + offsetY.element).toInt(), true)
                    }, 10)

                }
            }
        }
        // Returning true for every event, including the DOWN and MOVE events, keeps the whole
        // gesture coming to this listener, so ACTION_UP arrives.
        return true
    }
}
