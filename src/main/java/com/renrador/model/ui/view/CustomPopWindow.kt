/*
 * PopupWindowBuilder collects a content view, a size, a dismiss listener and an optional animation
 * style. create() turns these into a focusable PopupWindow and hands it to a CustomPopWindow. The
 * wrapper keeps the context so showAtLocation can fall back to an Activity's decor view, and
 * dissmiss closes the same window that was shown. The builder setters return the builder so calls
 * chain, and nothing appears on screen until showAtLocation is called.
 */
package com.renrador.model.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Wraps a PopupWindow built by PopupWindowBuilder. A touch outside or the back key closes it.
 */
class CustomPopWindow private constructor(private val context: Context, val popupWindow: PopupWindow) {

    /**
     * A parent not attached to a window (e.g. a freshly inflated layout) has no window token, so
     * the popup is then shown over the activity's own window.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        // The fallback needs both conditions; with a non-Activity context the parent is passed on
        // unchanged.
        val anchor = if (parent.windowToken == null && context is Activity) context.window.decorView else parent
        popupWindow.showAtLocation(anchor, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        /**
         * Both sizes default to WRAP_CONTENT, so without size() the popup takes its view's
         * measured size.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var onDismissListener: PopupWindow.OnDismissListener? = null
        /**
         * -1 marks an unset style: create() then leaves the PopupWindow's own default animation
         * alone.
         */
        private var animationStyle = -1

        fun setView(view: View): PopupWindowBuilder {
            this.view = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            onDismissListener = listener
            return this
        }

        fun setAnimationStyle(style: Int): PopupWindowBuilder {
            animationStyle = style
            return this
        }

        fun create(): CustomPopWindow {
            // The last argument makes the window focusable, so it takes key input such as the back
            // key; view stays null if setView was never called.
            val popupWindow = PopupWindow(view, width, height, true)
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (animationStyle != -1) popupWindow.animationStyle = animationStyle
            // With no listener set this passes null and the window gets no listener.
            popupWindow.setOnDismissListener(onDismissListener)
            return CustomPopWindow(context, popupWindow)
        }
    }
}
