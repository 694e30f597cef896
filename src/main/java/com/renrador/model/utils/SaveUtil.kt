/*
 * Every setting is one key in the "save_util" preferences file and is read again on each access.
 * Getters return a fixed default until a value is written: token is null, delayTime 3, frames 30,
 * and the rest 0 or false. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.renrador.model.utils

import android.content.Context
import android.content.SharedPreferences

import com.renrador.model.base.BaseApplication

/**
 * App settings in SharedPreferences. Kotlin callers use either the properties (SaveUtil.token) or
 * the Java-style functions (SaveUtil.getToken()); the properties' accessors carry other JVM names
 * so both forms exist side by side.
 */
object SaveUtil {
    /**
     * These key strings identify the stored values, so renaming one leaves earlier saved values
     * unread.
     */
    private const val TOKEN = "token"
    private const val PRIVATE = "private"
    private const val DELAY_TIME = "delayTime"
    private const val FRAMES = "frames"
    private const val VIDEO = "video"
    private const val ORIENTATION = "orientation"
    private const val FLOAT_WINDOW = "floatWindow"
    private const val LOCK_CONTINUE = "lockContinue"
    private const val SHAKE_STOP = "shakeStop"
    private const val CAMERA = "camera"
    private const val AUDIO = "audio"

    /**
     * getSharedPreferences returns the same cached instance for a given name, so fetching it on
     * every access stays cheap.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("save_util", Context.MODE_PRIVATE)

    /**
     * Writing null removes the key, so later reads return the null default again.
     */
    var token: String?
        @JvmName("token") get() = sp.getString(TOKEN, null)
        @JvmName("token") set(value) = sp.edit().putString(TOKEN, value).apply()

    /** Countdown before recording, seconds. */
    var delayTime: Int
        @JvmName("delayTime") get() = sp.getInt(DELAY_TIME, 3)
        @JvmName("delayTime") set(value) = sp.edit().putInt(DELAY_TIME, value).apply()

    var frames: Int
        @JvmName("frames") get() = sp.getInt(FRAMES, 30)
        @JvmName("frames") set(value) = sp.edit().putInt(FRAMES, value).apply()

    /** Index of the video quality choice. */
    var video: Int
        @JvmName("video") get() = sp.getInt(VIDEO, 0)
        @JvmName("video") set(value) = sp.edit().putInt(VIDEO, value).apply()

    var orientation: Int
        get() = sp.getInt(ORIENTATION, 0)
        set(value) = sp.edit().putInt(ORIENTATION, value).apply()

    var floatWindow: Boolean
        get() = sp.getBoolean(FLOAT_WINDOW, false)
        set(value) = sp.edit().putBoolean(FLOAT_WINDOW, value).apply()

    var lockContinue: Boolean
        get() = sp.getBoolean(LOCK_CONTINUE, false)
        set(value) = sp.edit().putBoolean(LOCK_CONTINUE, value).apply()

    var shakeStop: Boolean
        get() = sp.getBoolean(SHAKE_STOP, false)
        set(value) = sp.edit().putBoolean(SHAKE_STOP, value).apply()

    var camera: Boolean
        get() = sp.getBoolean(CAMERA, false)
        set(value) = sp.edit().putBoolean(CAMERA, value).apply()

    var audio: Boolean
        get() = sp.getBoolean(AUDIO, false)
        set(value) = sp.edit().putBoolean(AUDIO, value).apply()

    /**
     * Reads through the token property, so it uses the same key and the same null default.
     */
    fun getToken(): String? = token

    fun setToken(value: String?) {
        token = value
    }

    /** Whether the user has accepted the service and privacy terms. */
    fun getPrivate(): Boolean = sp.getBoolean(PRIVATE, false)

    /**
     * PRIVATE is only reachable through this pair; no property exists for it.
     */
    fun setPrivate(value: Boolean) {
        sp.edit().putBoolean(PRIVATE, value).apply()
    }

    /**
     * This and the setters below go through the property setters, so Kotlin and Java callers write
     * the same key.
     */
    fun setDelayTime(value: Int) {
        delayTime = value
    }

    fun setFrames(value: Int) {
        frames = value
    }

    fun setVideo(value: Int) {
        video = value
    }
}
