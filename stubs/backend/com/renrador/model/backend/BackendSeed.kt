// Stand-in for the app's backend server: the seed data (stubs/backend/seed.json) that its state starts from.
package com.renrador.model.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

/** Field names follow seed.json; every part may be missing. */
class BackendSeed {
    var channel: Channel? = null
    var vip_levels: List<VipLevel>? = null
    var vip_set: JsonObject? = null
    var pay_config: JsonObject? = null
    var pay_types: List<String>? = null
    var merchant: JsonObject? = null
    var service: List<JsonObject>? = null
    var version: JsonObject? = null
    var recordings: List<SeedRecording>? = null

    class Channel {
        var status: Int = 0
        var statusNum: Int = 0
        var pay_status: String = "false"
    }

    class VipLevel {
        var id: Int = 0
        var money: String = "0.00"
        var originalMoney: String = "0.00"
        var day_time: Int = 0
        var user_num: Int = 0
    }

    class SeedRecording {
        var title: String = ""
        var size: String = "0"
        var time: Long = 0
        var create_time: Long = 0
        var image_long_link: String = ""
        var content_base64: String = ""
    }

    companion object {
        fun read(file: File): BackendSeed = Gson().fromJson(file.readText(Charsets.UTF_8), BackendSeed::class.java)
    }
}
