/*
 * Converts dp values to pixels for the current screen density.
 */
package com.renrador.model.utils

import android.content.Context

object DensityUtil {

    fun dip2px(context: Context, dp: Int): Int {
        // Adding 0.5 rounds: 3 dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
