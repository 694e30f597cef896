package com.renrador.model

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrador.model.backend.Backend
import com.renrador.model.utils.SaveUtil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, as the app's HTTP answers arrive on other threads. */
fun idleUntil(what: String = "condition", timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** The texts of the shown TextViews (buttons and edit fields too) under [view], in layout order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Starts the activity that [from] asked for last, as the system would. */
fun startNext(from: Activity): Activity {
    shadowOf(Looper.getMainLooper()).idle()
    val next: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(next.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, next).setup().get()
}

/** Signs [mobile] in at the backend with an SMS code, as the login screen does, and stores the token. */
fun signIn(mobile: String = "13800000001"): String {
    val http = OkHttpClient()
    fun call(request: Request) = JSONObject(http.newCall(request).execute().body()!!.string())
    val msgId = call(Request.Builder().url(Backend.baseUrl + "api/sms/code?mobile=$mobile").build()).getString("msg_id")
    val body = JSONObject().put("app_id", 79).put("mobile", mobile).put("code", Backend.smsCode(mobile)).put("msg_id", msgId)
    val token = call(Request.Builder().url(Backend.baseUrl + "api/login")
        .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).getString("token")
    SaveUtil.setToken(token)
    SaveUtil.setPrivate(true)
    return token
}
