package com.renrador.model.utils

object MD5Utils {

    /** The map's entries sorted by key. */
    fun sortMap(map: Map<String, String>): List<Map.Entry<String, String>> {
        return map.entries.sortedBy { it.key }
    }
}
