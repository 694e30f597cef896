package com.renrador.model.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.fragment.app.Fragment

/** False for null or "". */
@JvmName("isNotNullExt")
fun String?.isNotNull(): Boolean = !isNullOrEmpty()

fun isNotNull(s: String?): Boolean = s.isNotNull()

/** Shows a short toast; callable from any thread. */
@JvmName("toastExt")
fun Context.toast(msg: String?) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}

/** Does nothing once the fragment is detached. */
fun Fragment.toast(msg: String?) {
    context?.toast(msg)
}

fun toast(context: Context?, msg: String?) {
    context?.toast(msg)
}
