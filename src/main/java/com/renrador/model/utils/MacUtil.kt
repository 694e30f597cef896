package com.renrador.model.utils

import android.content.Context
import android.os.Build

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/**
 * Device identifiers for the pay request's terminal info. No permissions are asked for, so each
 * gives what Android hands out freely, or "".
 */
object MacUtil {

    /** Apps without READ_PRIVILEGED_PHONE_STATE cannot read the IMEI (Android 10 on), so "". */
    @Suppress("UNUSED_PARAMETER")
    fun getIMEI(context: Context): String = ""

    /** wlan0's hardware address, "" where Android hides it. */
    @Suppress("UNUSED_PARAMETER")
    fun getMac(context: Context): String {
        return try {
            val bytes = NetworkInterface.getByName("wlan0")?.hardwareAddress ?: return ""
            bytes.joinToString(":") { String.format("%02X", it) }
        } catch (e: Exception) {
            ""
        }
    }

    @Suppress("DEPRECATION")
    fun getSerialNumber(): String = Build.SERIAL ?: ""

    /** Derived from the build fields, so it is the same for every install on one device model. */
    @Suppress("DEPRECATION")
    fun getUniquePsuedoID(): String {
        val build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
        return UUID(build.hashCode().toLong(), (Build.SERIAL ?: "").hashCode().toLong()).toString()
    }

    /** The first non-loopback IPv4 address, "" if none. */
    fun getlocalIp(): String {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                ?.hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
