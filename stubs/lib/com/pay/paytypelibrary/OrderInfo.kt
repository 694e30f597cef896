// Stand-in for a cashier payment SDK: the order result bean it hands back.
package com.pay.paytypelibrary

import java.io.Serializable

/** What the cashier hands back about an order; every field may be missing. */
class OrderInfo : Serializable {
    var tokenId: String? = null
    var tradeNo: String? = null
    var sandTn: String? = null
    var tradeUrl: String? = null
    var wxAppId: String? = null
    var ghOriId: String? = null
    var pathUrl: String? = null
    var miniProgramType: String? = null
}
