package com.renrador.model.utils

object StringUtil {

    /** Drops a zero fraction's trailing zeros: "30.00" gives "30", "29.90" gives "29.9". */
    fun ifMoney(money: String): String {
        if (!money.contains('.')) return money
        return money.trimEnd('0').trimEnd('.')
    }

    /** The build's channel; see APKVersionCodeUtils.getFlavor. */
    fun getFlavor(): String = APKVersionCodeUtils.getFlavor()
}
