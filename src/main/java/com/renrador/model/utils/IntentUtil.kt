/*
 * Starts an Activity by class from any Context, and get() returns this same object.
 */
package com.renrador.model.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

object IntentUtil {

    fun get(): IntentUtil = this

    fun goActivity(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        // A non-Activity context has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
