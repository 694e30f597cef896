// Stand-in for a UI toolkit library: its click-listener helpers.
package com.wudao.supersend.top

import android.view.View

/**
 * Sets a click listener that hands the clicked view, typed as the receiver, to [block]. A null
 * receiver is ignored.
 */
fun <T : View> T?.click(block: (T) -> Unit) {
    val view = this ?: return
    view.setOnClickListener { block(view) }
}

/** Same as [click] on the receiver, in call form: `click(view) { ... }`. */
@JvmName("clickView")
fun <T : View> click(view: T?, block: (T) -> Unit) = view.click(block)
