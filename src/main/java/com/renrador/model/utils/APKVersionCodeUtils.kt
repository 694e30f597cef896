/*
 * Reads the app's own package data, its version name and a channel string from manifest meta-data,
 * and gives "" when either is missing.
 */
package com.renrador.model.utils

import android.content.Context
import android.content.pm.PackageManager

import com.renrador.model.base.BaseApplication

object APKVersionCodeUtils {

    /** The package's versionName, "" if unknown. */
    fun getVerName(context: Context?): String {
        // A null context falls back to the application context, so callers without one still get
        // an answer.
        val c = context ?: BaseApplication.mContext
        return try {
            c.packageManager.getPackageInfo(c.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The channel: the manifest's UMENG_CHANNEL meta-data, "" if absent. */
    fun getFlavor(): String {
        val c = BaseApplication.mContext
        return try {
            // GET_META_DATA is needed here, because without it metaData comes back null and the
            // result is always "".
            c.packageManager.getApplicationInfo(c.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
