package com.renrador.model.utils

object SettingUtil {

    /** Title of the page HomeActivity opens on: the first page, whose title is "". */
    fun getDefaultPage(): String = ""
}
