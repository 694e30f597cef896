/*
 * A RelativeLayout callback that does nothing, for places that need a layout action but have no
 * work to do.
 */
package com.renrador.model.ui.activity.home

import android.widget.RelativeLayout

internal class EmptyRelativeLayoutAction : Function1<RelativeLayout, Unit> {

    override fun invoke(layout: RelativeLayout) {
    }
}
