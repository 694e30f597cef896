// Stand-in for the app's backend server: its in-memory state and what each endpoint does with it.
package com.renrador.model.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Users, their sign-in tokens, SMS codes, recordings and orders, all in memory and guarded by
 * this object's lock. Each endpoint method takes the request parameters and returns the JSON text
 * of the answer.
 *
 * Recording types: 0 normal (own video), 1 audit (awaiting review), 2 published, -1 recycle bin.
 * The video list filters by the request's type: "-1" the recycle bin, "1" audit, "2" published,
 * anything else ("3" video management, "") every recording not in the recycle bin. Publishing
 * (release "1") makes a recording 2 at once, as there is no reviewer; type 1 is reached only
 * through [setVideoType]. The publish call without release moves it to -1, and again on a
 * recording already at -1 deletes it for good.
 */
class BackendState(private val seed: BackendSeed, private val baseUrl: String) {

    class User(
        val id: Int,
        val mobile: String,
        var name: String,
        var avatar: String = "",
        /** Membership end, epoch seconds; null when never a member. */
        var memberTime: Long? = null,
        var loginNum: Int = 0,
        var isTourist: String = "0"
    ) {
        fun copy() = User(id, mobile, name, avatar, memberTime, loginNum, isTourist)
    }

    class Recording(
        val id: Int,
        /** Owner's user id; null for files stored by the upload endpoint. */
        val ownerId: Int?,
        var title: String,
        val size: String,
        /** Duration in seconds. */
        val time: Long,
        /** Epoch seconds. */
        val createTime: Long,
        val imageLongLink: String,
        val content: ByteArray,
        var type: Int = 0
    ) {
        fun copy() = Recording(id, ownerId, title, size, time, createTime, imageLongLink, content, type)
    }

    class Order(
        val id: String,
        val userId: Int,
        val levelId: Int,
        val amount: String,
        val payType: String,
        val createTime: Long,
        val paid: Boolean = false
    )

    private class SmsCode(val code: String, val msgId: String)

    val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val users = ArrayList<User>()
    private val tokens = HashMap<String, Int>()
    private val smsCodes = HashMap<String, SmsCode>()
    private val recordings = ArrayList<Recording>()
    private val orders = ArrayList<Order>()
    private var channel: BackendSeed.Channel? = seed.channel
    private var nextUserId = 10001
    private var nextRecordingId = 1
    private var nextOrderNo = 1

    // ---- direct calls from tests ----

    @Synchronized
    fun smsCode(mobile: String): String? = smsCodes[mobile]?.code

    @Synchronized
    fun setMemberTime(mobile: String, memberTime: Long?): Boolean {
        val user = users.firstOrNull { it.mobile == mobile } ?: return false
        user.memberTime = memberTime
        return true
    }

    @Synchronized
    fun setChannel(status: Int, statusNum: Int, payStatus: String) {
        channel = BackendSeed.Channel().also {
            it.status = status
            it.statusNum = statusNum
            it.pay_status = payStatus
        }
    }

    @Synchronized
    fun setVideoType(fileId: Int, type: Int): Boolean {
        val recording = recordings.firstOrNull { it.id == fileId } ?: return false
        recording.type = type
        return true
    }

    @Synchronized
    fun user(mobile: String): User? = users.firstOrNull { it.mobile == mobile }?.copy()

    @Synchronized
    fun recordings(mobile: String): List<Recording> {
        val user = users.firstOrNull { it.mobile == mobile } ?: return emptyList()
        return recordings.filter { it.ownerId == user.id }.map { it.copy() }
    }

    @Synchronized
    fun uploads(): List<Recording> = recordings.filter { it.ownerId == null }.map { it.copy() }

    @Synchronized
    fun orders(): List<Order> = ArrayList(orders)

    // ---- endpoints ----

    fun version(): String = json("code" to 0, "msg" to "ok", "data" to seed.version)

    /** Keeps a new 6-digit code for the mobile and "sends" it: printed as an SMS would arrive. */
    @Synchronized
    fun sendSmsCode(p: JsonObject): String {
        val mobile = p.str("mobile")
        if (mobile == null || !MOBILE.matches(mobile)) return json("msg_id" to null, "msg" to "手机号格式错误")
        val code = (100000 + random.nextInt(900000)).toString()
        val msgId = UUID.randomUUID().toString().replace("-", "")
        smsCodes[mobile] = SmsCode(code, msgId)
        println("SMS code for $mobile: $code")
        return json("msg_id" to msgId)
    }

    /**
     * Code sign-in: mobile, code and msg_id must match the kept code, which is then used up. The
     * user is found or created by mobile, login_num counts up and a new token is returned.
     * One-tap sign-in (a token without mobile) cannot be checked here and is refused.
     */
    @Synchronized
    fun login(p: JsonObject): String {
        val mobile = p.str("mobile")
        if (mobile.isNullOrEmpty()) {
            return json("status" to 0, "msg" to "一键登录不可用，请使用验证码登录")
        }
        val kept = smsCodes[mobile]
        if (kept == null || kept.code != p.str("code") || kept.msgId != p.str("msg_id")) {
            return json("status" to 0, "msg" to "验证码错误")
        }
        smsCodes.remove(mobile)
        val user = users.firstOrNull { it.mobile == mobile } ?: newUser(mobile)
        user.loginNum++
        val token = newToken()
        tokens[token] = user.id
        return json("status" to 1, "token" to token)
    }

    @Synchronized
    fun userDetail(p: JsonObject): String {
        val user = userOf(p) ?: return json("data" to null)
        val member = user.memberTime?.takeIf { it > nowSeconds() }
        return json(
            "data" to linkedMapOf(
                "id" to user.id,
                "name" to user.name,
                "avatar" to user.avatar,
                "member_time" to member?.toString(),
                "login_num" to user.loginNum,
                "is_tourist" to user.isTourist
            )
        )
    }

    @Synchronized
    fun userEdit(p: JsonObject): String {
        val user = userOf(p) ?: return json("status" to 0, "msg" to "请先登录")
        val name = p.str("name")?.trim()
        if (name.isNullOrEmpty()) return json("status" to 0, "msg" to "昵称不能为空")
        user.name = name
        return json("status" to 1)
    }

    @Synchronized
    fun tourist(p: JsonObject): String {
        val user = userOf(p) ?: return json("status" to 0, "msg" to "请先登录")
        user.isTourist = if (p.str("is_tourist") == "0") "0" else "1"
        return json("status" to 1)
    }

    @Synchronized
    fun channel(): String {
        val c = channel ?: return json("data" to null)
        return json("data" to listOf(linkedMapOf("status" to c.status, "statusNum" to c.statusNum, "pay_status" to c.pay_status)))
    }

    fun vipList(): String = json("data" to seed.vip_levels?.takeIf { it.isNotEmpty() })

    fun vipSet(): String = json("data" to mapOf("data" to seed.vip_set))

    fun payConfig(): String = gson.toJson(seed.pay_config ?: JsonObject())

    fun payTypes(): String = json("data" to seed.pay_types?.takeIf { it.isNotEmpty() }?.map { mapOf("code" to it) })

    fun service(): String = json("data" to seed.service?.takeIf { it.isNotEmpty() })

    /** An unpaid order for the level, as the order string the payment SDK would take. */
    @Synchronized
    fun order(p: JsonObject): String {
        val user = userOf(p) ?: return json("data" to null)
        val level = level(p) ?: return json("data" to null)
        val order = newOrder(user, level, "alipay")
        val text = "order_id=${order.id}&level_id=${level.id}&total_amount=${level.money}" +
                "&subject=VIP会员${level.day_time}天&status=unpaid"
        return json("data" to text)
    }

    /**
     * An unpaid order for the level through the merchant type (which must be one of the pay
     * types), with the cashier fields and an MD5 sign over them made with the config's signKey.
     * Both links lead to this server's page for the order.
     */
    @Synchronized
    fun payItem(p: JsonObject, ip: String): String {
        val user = userOf(p) ?: return json("data" to null)
        val level = level(p) ?: return json("data" to null)
        val merchantType = p.str("merchant_type")
        if (merchantType == null || seed.pay_types?.contains(merchantType) != true) return json("data" to null)
        val order = newOrder(user, level, merchantType)
        val merchant = seed.merchant ?: JsonObject()
        val stamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        val expireMinutes = merchant.str("expire_minutes")?.toLongOrNull() ?: 30
        val payPage = baseUrl + "pay/" + order.id
        val data = linkedMapOf(
            "version" to (merchant.str("version") ?: "10"),
            "mer_no" to merchant.str("mer_no").orEmpty(),
            "mer_key" to merchant.str("mer_key").orEmpty(),
            "mer_order_no" to order.id,
            "create_time" to stamp.format(Date(order.createTime * 1000)),
            "expire_time" to stamp.format(Date((order.createTime + expireMinutes * 60) * 1000)),
            "order_amt" to level.money,
            "notify_url" to payPage,
            "return_url" to payPage,
            "create_ip" to (p.str("ip")?.takeIf { it.isNotEmpty() } ?: ip).replace('.', '_'),
            "goods_name" to "VIP会员${level.day_time}天",
            "store_id" to merchant.str("store_id").orEmpty(),
            "product_code" to merchant.str("product_code").orEmpty(),
            "clear_cycle" to merchant.str("clear_cycle").orEmpty(),
            "pay_extra" to gson.toJson(mapOf("pay_type" to (p.str("pay_type") ?: "0"))),
            "accsplit_flag" to seed.pay_config.str("accsplit_flag").orEmpty(),
            "sign_type" to "MD5"
        )
        data["sign"] = sign(data, seed.pay_config.str("signKey").orEmpty())
        data["redirectUrl"] = payPage
        data["code_url"] = payPage
        return json("data" to data)
    }

    /** The page both pay links lead to; it tells the order's state. Null for an unknown order. */
    @Synchronized
    fun payPage(orderId: String): String? {
        val order = orders.firstOrNull { it.id == orderId } ?: return null
        val state = if (order.paid) "已支付" else "未支付"
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单 ${order.id}</title></head>" +
                "<body><h1>订单 ${order.id}</h1><p>金额：￥${order.amount}</p><p>状态：$state</p>" +
                "<p>本服务不提供在线支付，订单保持未支付。</p></body></html>"
    }

    /** The user's recordings of the requested type, grouped by day, newest day and item first. */
    @Synchronized
    fun videoList(p: JsonObject): String {
        val user = userOf(p) ?: return json("data" to null)
        val wanted: (Int) -> Boolean = when (p.str("type")) {
            "-1" -> { t -> t == -1 }
            "1" -> { t -> t == 1 }
            "2" -> { t -> t == 2 }
            else -> { t -> t != -1 }
        }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val groups = recordings
            .filter { it.ownerId == user.id && wanted(it.type) }
            .sortedByDescending { it.createTime }
            .groupBy { day.format(Date(it.createTime * 1000)) }
            .map { (date, list) -> linkedMapOf("time" to date, "list" to list.map { item(it) }) }
        return json("data" to groups)
    }

    @Synchronized
    fun rename(p: JsonObject): String {
        val recording = ownRecording(p) ?: return json("status" to 0, "msg" to "视频不存在")
        val title = p.str("title")?.trim()
        if (title.isNullOrEmpty()) return json("status" to 0, "msg" to "标题不能为空")
        recording.title = title
        return json("status" to 1)
    }

    @Synchronized
    fun publishOrDelete(p: JsonObject): String {
        val recording = ownRecording(p) ?: return json("status" to 0, "msg" to "视频不存在")
        when {
            p.str("release") == "1" -> {
                if (recording.type == -1) return json("status" to 0, "msg" to "视频已在回收站")
                recording.type = 2
            }
            recording.type == -1 -> recordings.remove(recording)
            else -> recording.type = -1
        }
        return json("status" to 1)
    }

    /** Every published recording, newest first, with its owner's avatar. */
    @Synchronized
    fun publicVideos(): String {
        val list = recordings.filter { it.type == 2 }.sortedByDescending { it.createTime }.map { r ->
            linkedMapOf(
                "id" to r.id,
                "title" to r.title,
                "long_link" to fileLink(r),
                "image_long_link" to r.imageLongLink,
                "avatar" to (users.firstOrNull { it.id == r.ownerId }?.avatar ?: "")
            )
        }
        return json("data" to list)
    }

    /** Keeps the uploaded file as a recording of nobody (the upload carries no token). */
    @Synchronized
    fun upload(filename: String, data: ByteArray): String {
        val name = filename.substringAfterLast('/').substringAfterLast('\\')
        recordings += Recording(
            id = nextRecordingId++,
            ownerId = null,
            title = name.substringBeforeLast('.'),
            size = String.format(Locale.US, "%.2f", data.size / 1048576.0),
            time = 0,
            createTime = nowSeconds(),
            imageLongLink = "",
            content = data
        )
        return json("result" to "已上传 $name (${data.size} 字节)")
    }

    @Synchronized
    fun fileContent(id: Int): ByteArray? = recordings.firstOrNull { it.id == id }?.content

    // ---- helpers ----

    private fun newUser(mobile: String): User {
        val user = User(nextUserId++, mobile, "用户" + mobile.takeLast(4))
        users += user
        for (s in seed.recordings.orEmpty()) {
            recordings += Recording(
                id = nextRecordingId++,
                ownerId = user.id,
                title = s.title,
                size = s.size,
                time = s.time,
                createTime = s.create_time,
                imageLongLink = s.image_long_link,
                content = Base64.getDecoder().decode(s.content_base64)
            )
        }
        return user
    }

    private fun newOrder(user: User, level: BackendSeed.VipLevel, payType: String): Order {
        val order = Order(String.format(Locale.US, "VIP%08d", nextOrderNo++), user.id, level.id, level.money, payType, nowSeconds())
        orders += order
        return order
    }

    private fun newToken(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return bytes.joinToString("") { String.format("%02x", it) }
    }

    private fun userOf(p: JsonObject): User? {
        val id = tokens[p.str("token") ?: return null] ?: return null
        return users.firstOrNull { it.id == id }
    }

    private fun ownRecording(p: JsonObject): Recording? {
        val user = userOf(p) ?: return null
        val id = p.str("file_id")?.toIntOrNull() ?: return null
        return recordings.firstOrNull { it.id == id && it.ownerId == user.id }
    }

    private fun level(p: JsonObject): BackendSeed.VipLevel? {
        val id = p.str("level_id")?.toIntOrNull() ?: return null
        return seed.vip_levels?.firstOrNull { it.id == id }
    }

    private fun item(r: Recording) = linkedMapOf(
        "id" to r.id,
        "title" to r.title,
        "long_link" to fileLink(r),
        "image_long_link" to r.imageLongLink,
        "time" to r.time,
        "size" to r.size,
        "create_time" to r.createTime
    )

    private fun fileLink(r: Recording) = baseUrl + "files/" + r.id + ".mp4"

    /** MD5 (upper-case hex) of the non-empty fields sorted by key as "k=v&...", then "key=<signKey>". */
    private fun sign(fields: Map<String, String>, signKey: String): String {
        val text = fields.filterValues { it.isNotEmpty() }.toSortedMap()
            .entries.joinToString("") { "${it.key}=${it.value}&" } + "key=" + signKey
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02X", it) }
    }

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    private fun json(vararg pairs: Pair<String, Any?>): String = gson.toJson(linkedMapOf(*pairs))

    companion object {
        private val MOBILE = Regex("^1\\d{10}$")

        /** A parameter as text: strings as they are, numbers and booleans printed; null if absent. */
        fun JsonObject?.str(key: String): String? {
            val e: JsonElement = this?.get(key) ?: return null
            return if (e.isJsonPrimitive) e.asString else null
        }
    }
}
