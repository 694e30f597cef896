package com.renrador.model.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /** Milliseconds, as text, to yyyy-MM-dd HH:mm. */
    fun TimeYMDHM(millis: String): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis.toLong()))
    }

    /** Seconds to yyyy-MM-dd HH:mm. */
    fun getCurrentTimeLong(seconds: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(seconds * 1000L))
    }
}
