/*
 * Drives HomeActivity and its tab fragments under Robolectric against a Backend that each test
 * starts fresh and can reshape (membership time, channel, video types, seed) before signing in.
 * Helpers tap views, pick dialog rows, read the next started activity, lay out RecyclerView rows
 * and wait. settle idles until OkHttpUtils has no running call and the main looper is idle, so the
 * checks after it see handled answers. Each HomeActivity that is built is destroyed in tearDown
 * before Backend stops.
 */
package com.renrador.model

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.renrador.model.backend.Backend
import com.renrador.model.ui.activity.HomeActivity
import com.renrador.model.ui.activity.home.Home1Fragment
import com.renrador.model.ui.activity.home.Home3Fragment
import com.renrador.model.ui.activity.home.Home4Fragment
import com.renrador.model.utils.DateUtil
import com.renrador.model.utils.DensityUtil
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.yhao.floatwindow.FloatWindow
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Jobs 4-7: the home screen and its record, videos and profile tabs, with their rules. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val mobile = "13800000001"
    private val opened = ArrayList<ActivityController<HomeActivity>>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Unix seconds 30 days ahead (adds 30 × 86400 = 2,592,000 s); as a getter it is recomputed on
     * every read, so profileTab stores one reading in until.
     */
    private val month get() = System.currentTimeMillis() / 1000 + 30 * 86400

    @Before
    fun setUp() {
        Backend.start()
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        Backend.stop()
    }

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().also { opened += it }.get()

    private inline fun <reified T : Fragment> page(home: HomeActivity): T =
        home.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * nextStartedActivity removes the intent it returns, so each call reads the next start in
     * order; ".ui.activity.VipActivity" gives "VipActivity", and no start gives null.
     */
    private fun started(home: HomeActivity) = shadowOf(home).nextStartedActivity?.component?.shortClassName?.removePrefix(".ui.activity.")

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles until all OkHttpUtils answers are handled. */
    private fun settle() {
        // Reads the private field client of OkHttpUtils.instance by reflection; renaming that
        // field breaks every test that calls settle.
        val client = OkHttpUtils::class.java.getDeclaredField("client").apply { isAccessible = true }.get(OkHttpUtils.instance) as OkHttpClient
        // Both checks are needed: a call can finish while its callback still waits on the main
        // looper, and the looper can be idle while a call still runs.
        idleUntil("answers") { client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun HomeActivity.tap(id: Int) = window.decorView.tap(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun row(rv: RecyclerView, pos: Int): View {
        // Specs of 0 mean UNSPECIFIED; the 1000×2000 layout creates holders for the rows that fit,
        // and the !! fails for a row that was not laid out.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun pick(page: View, layout: Int, index: Int) {
        page.tap(layout)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
    }

    private fun drag(f: Home1Fragment, dx: Float, dy: Float) {
        val corner = f.view3.findViewById<View>(R.id.home1CameraSize)
        // Only DOWN at (100,100) and UP at (100+dx,100+dy) are sent, with no MOVE in between;
        // idle(10) runs the work posted after the release.
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 0))
        idle(10)
    }

    private fun cameraSize(f: Home1Fragment) = (f.view3.parent as View).layoutParams.let { listOf(it.width, it.height) }

    @Test
    fun homeScreen() {
        signIn()
        val home = home()
        // The VIP page opens after the startup work, so the test waits for a queued start instead
        // of asserting at once.
        idleUntil("VIP page") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals("login", shadowOf(home).peekNextStartedActivity().getStringExtra("login"))
        assertEquals("VipActivity", started(home))
        val pager = home.findViewById<ViewPager>(R.id.vp2_fragment)
        val toolbar = home.findViewById<View>(R.id.toolbar)
        home.tap(R.id.tab_video)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("视频"), texts(toolbar))
        home.tap(R.id.tab_mine)
        assertEquals(2, pager.currentItem)
        assertEquals(View.GONE, toolbar.visibility)
        pager.currentItem = 0
        assertTrue(home.findViewById<RadioButton>(R.id.tab_home).isChecked)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals(listOf<String>(), texts(toolbar))
        home.tap(R.id.go_vip)
        assertEquals("VipActivity", started(home))
        home.tap(R.id.set_up)
        assertEquals("SettingActivity", started(home))
    }

    @Test
    fun homeRoutesByTokenChannelAndMembership() {
        // Before any sign-in, home opens login. Three sign-ins give a login count of 3, equal to
        // the seed's statusNum of 3, so the VIP page still opens.
        assertEquals("LoginActivity", started(home()))
        repeat(3) { signIn() }
        val home = home()
        idleUntil("VIP page") { started(home) == "VipActivity" }
        // Builds a fresh home, waits for every answer and asserts that nothing was started.
        val noVip = { val h = home(); settle(); assertNull(started(h)) }
        // Each of these stops the VIP page: a membership ending in 30 days, a fourth sign-in that
        // passes statusNum 3, and channel status 0 for a new number.
        Backend.setMemberTime(mobile, month)
        noVip()
        Backend.setMemberTime(mobile, null)
        signIn()
        noVip()
        Backend.setChannel(0, 3, "alipay")
        signIn("13800000002")
        noVip()
    }

    @Test
    fun recordTab() {
        signIn()
        val f = page<Home1Fragment>(home())
        val v = f.requireView()
        // Dialog rows 2, 3 and 3 give a countdown of 5, 40 FPS and a video value of 3 shown as
        // "1080 P".
        pick(v, R.id.countDownLayout, 2)
        pick(v, R.id.frameLayout, 3)
        pick(v, R.id.videoLayout, 3)
        assertEquals(listOf(5, 40, 3), listOf(SaveUtil.delayTime, SaveUtil.frames, SaveUtil.video))
        assertEquals(listOf("5 S", "40 FPS", "1080 P"), listOf(R.id.homeCountDownText, R.id.homeFrameText, R.id.homeVideoText).map { v.text(it) })
        // Each of the first two function switches is tapped twice: the first tap logs onShow and
        // the second logs onHide, each under its own tag.
        for ((layout, tag) in listOf(R.id.functionLayout1 to "ViewStateListener", R.id.functionLayout2 to "listener")) {
            v.tap(layout); v.tap(layout)
            assertEquals(listOf("onShow", "onHide"), ShadowLog.getLogsForTag(tag).map { it.msg })
        }
        v.tap(R.id.functionLayout3)
        val camera = f.camera!!
        assertTrue(shadowOf(camera).isPreviewing)
        // A drag of (30, -5) px releases the camera and adds the deltas to the 120×160 dp starting
        // size, as the assertion below computes.
        drag(f, 30f, -5f)
        assertTrue(shadowOf(camera).isReleased)
        val dp = { n: Int -> DensityUtil.dip2px(app, n) }
        assertEquals(listOf(dp(120) + 30, dp(160) - 5), cameraSize(f))
        // The "anim" event makes the fragment reread SaveUtil.delayTime, so the label shows 9
        // without a picker; with SaveUtil.camera false, "functionLayout3" closes the window and
        // clears f.camera.
        SaveUtil.delayTime = 9
        LiveEventBus.get<String>("anim").post("")
        SaveUtil.camera = false
        LiveEventBus.get<String>("functionLayout3").post("")
        idle()
        assertEquals("9 S", v.text(R.id.homeCountDownText))
        assertNull(FloatWindow.get("functionView3"))
        assertNull(f.camera)
    }

    @Test
    fun pickerLabelsForEachIndex() {
        signIn()
        val v = page<Home1Fragment>(home()).requireView()
        val pickers = listOf(
            Triple(R.id.countDownLayout, R.id.homeCountDownText, listOf("0 S" to 0, "3 S" to 3, "5 S" to 5, "9 S" to 9)),
            Triple(R.id.frameLayout, R.id.homeFrameText, listOf("60 FPS" to 60, "20 FPS" to 20, "30 FPS" to 30, "40 FPS" to 40, "50 FPS" to 50, "60 FPS" to 60)),
            Triple(R.id.videoLayout, R.id.homeVideoText, listOf("720 P" to 0, "480 P" to 1, "720 P" to 2, "1080 P" to 3)))
        val saved = mapOf(R.id.countDownLayout to { SaveUtil.delayTime }, R.id.frameLayout to { SaveUtil.frames }, R.id.videoLayout to { SaveUtil.video })
        for ((layout, label, cases) in pickers) cases.forEachIndexed { i, (text, value) ->
            pick(v, layout, i)
            assertEquals(text, v.text(label))
            assertEquals(value, saved.getValue(layout)())
        }
    }

    @Test
    fun cameraWindowIgnoresSmallDragsAndReleasesTheCamera() {
        signIn()
        val f = page<Home1Fragment>(home())
        val toggle = f.requireView().findViewById<View>(R.id.functionLayout3)
        toggle.performClick()
        val first = f.view3
        drag(f, 8f, -8f)
        assertSame(first, f.view3)
        val camera = f.camera!!
        toggle.performClick()
        assertTrue(shadowOf(camera).isReleased)
        assertNull(FloatWindow.get("functionView3"))
    }

    /**
     * Depth-first search that returns the first EditText under v, or null when there is none.
     */
    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    private fun rename(rv: RecyclerView, pos: Int, title: String) {
        // Confirms a new title in the rename dialog, then waits for the "重命名成功" toast and for
        // settle, so the reloaded list is bound before any row is read.
        row(rv, pos).tap(R.id.edit)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        editText(dialog.window!!.decorView)!!.setText(title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("renamed") { ShadowToast.getTextOfLatestToast() == "重命名成功" }
        settle()
    }

    private fun videos(home: HomeActivity): RecyclerView {
        home.tap(R.id.tab_video)
        settle()
        return page<Home3Fragment>(home).requireView().findViewById(R.id.rvRecord)
    }

    @Test
    fun videosTab() {
        signIn()
        Backend.setMemberTime(mobile, month)
        val rv = videos(home())
        // The rows are Backend.recordings in reverse order: row 0 is recordings[1], as the
        // download, rename and delete checks below rely on.
        assertEquals(listOf("示例录屏二", "示例录屏一"), (0..1).map { row(rv, it).text(R.id.tvTitle) })
        row(rv, 0).tap(R.id.download)
        idleUntil("download") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        // The download is the only file in the public "screenrecoder" folder, it holds the same
        // bytes, and the last broadcast carries its file URI.
        val file = Environment.getExternalStoragePublicDirectory("screenrecoder").listFiles()!!.single()
        assertArrayEquals(Backend.recordings(mobile)[1].content, file.readBytes())
        assertEquals(Uri.fromFile(file), shadowOf(app).broadcastIntents.last().data)
        // Surrounding spaces are trimmed: " 新名字 " is stored and shown as "新名字".
        rename(rv, 0, " 新名字 ")
        assertEquals("新名字", Backend.recordings(mobile)[1].title)
        assertEquals("新名字", row(rv, 0).text(R.id.tvTitle))
        // Deleting row 1 removes it from the adapter but keeps recordings[0] in Backend, marked
        // with type -1.
        row(rv, 1).tap(R.id.del)
        idleUntil("deleted") { rv.adapter!!.itemCount == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(-1, Backend.recordings(mobile)[0].type)
    }

    @Test
    fun downloadStaysInsideItsFolder() {
        signIn()
        Backend.setMemberTime(mobile, month)
        val rv = videos(home())
        // A title holding "../../" must not steer the download: "下载失败" is logged under Download,
        // and no file starting with "escape" appears two folders above screenrecoder.
        rename(rv, 0, "../../escape")
        row(rv, 0).tap(R.id.download)
        idleUntil("refusal") { ShadowLog.getLogsForTag("Download").any { it.msg == "下载失败" } }
        val dir = Environment.getExternalStoragePublicDirectory("screenrecoder")
        assertEquals(listOf<String>(), File(dir, "../..").canonicalFile.list()!!.filter { it.startsWith("escape") })
    }

    @Test
    fun membershipPopupAndPurchase() {
        // Copies the default seed, adds "reapal" to pay_types and restarts Backend from a
        // temporary file that is removed when the JVM exits.
        val seed = JsonParser.parseString(File(Backend.DEFAULT_SEED).readText()).asJsonObject
        seed.getAsJsonArray("pay_types").add("reapal")
        Backend.start(File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path)
        signIn()
        val home = home()
        val rv = videos(home)
        val f = page<Home3Fragment>(home)
        // buy sets the channel's third value, taps download as a non-member to raise the plan
        // popup over a window dimmed to alpha 0.5, then presses the first plan's button.
        fun buy(payStatus: String) {
            Backend.setChannel(1, 3, payStatus)
            row(rv, 0).tap(R.id.download)
            assertTrue(f.mPopupWindow.isShowing)
            assertEquals(0.5f, home.window.attributes.alpha)
            row(f.mPopupWindow.contentView.findViewById(R.id.home3VipList), 0).tap(R.id.tvBtn)
            settle()
        }
        // "alipay" and "sand" each create an order; "sand" ends in the "支付服务不可用" toast.
        buy("alipay")
        buy("sand")
        assertEquals("支付服务不可用", ShadowToast.getTextOfLatestToast())
        // "reapal" raises a payment-method popup; the Alipay option shows 30.00 on the button, and
        // pressing it opens the order's pay URL with ACTION_VIEW.
        buy("reapal")
        val methods = shadowOf(app).latestPopupWindow.contentView
        methods.tap(R.id.op_aliPay)
        assertEquals("支付宝：30.00元", methods.text(R.id.op_button))
        methods.tap(R.id.op_button)
        settle()
        val orders = Backend.orders()
        // There are three orders, one per pay value and in that order, and none is marked paid.
        assertEquals(listOf("alipay", "sand", "reapal"), orders.map { it.payType })
        assertTrue(orders.none { it.paid })
        val payPage = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, payPage.action)
        assertEquals(Backend.baseUrl + "pay/" + orders[2].id, payPage.dataString)
        buy("false")
        assertEquals("暂停会员充值业务！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun profileTab() {
        signIn()
        // until is read once because month changes on every access.
        val until = month.also { Backend.setMemberTime(mobile, it) }
        val home = home()
        home.tap(R.id.tab_mine)
        val v = page<Home4Fragment>(home).requireView()
        settle()
        val header = v.findViewById<View>(R.id.rvEditMine)
        assertEquals(listOf("用户名称：用户0001", "用户ID：10001", "会员有效期：" + DateUtil.TimeYMDHM("${until * 1000}")), texts(header))
        val rows = v.findViewById<RecyclerView>(R.id.rvMine)
        // Rows 0 to 4 open these screens in order; row 5 deletes the account and is covered in
        // profileConfirmsAndNeedsAToken.
        listOf("VipActivity", "SettingActivity", "PrivateActivity", "ClauseActivity", "CustomerServiceActivity").forEachIndexed { i, screen ->
            row(rows, i).performClick()
            assertEquals(screen, started(home))
        }
        // Each entry opens VideoListActivity with the extras type and release; "3 null" means type
        // "3" and no release extra.
        for ((id, extras) in listOf(R.id.tvPublish to "3 null", R.id.publishLayout to "2 1", R.id.auditLayout to "1 1", R.id.deleteLayout to "-1 1")) {
            v.tap(id)
            val intent = shadowOf(home).peekNextStartedActivity()
            assertEquals(extras, intent.getStringExtra("type") + " " + intent.getStringExtra("release"))
            assertEquals("VideoListActivity", started(home))
        }
        header.performClick()
        assertEquals("UseEditActivity", started(home))
        v.tap(R.id.rvExit)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("是否退出当前帐户"))
        // Confirming the logout clears the token, resets the header to its signed-out texts and
        // starts login with FLAG_ACTIVITY_CLEAR_TOP.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(SaveUtil.token)
        assertEquals(listOf("用户名称：暂未登录", "用户ID：暂未登录", "会员有效期：暂无开通会员"), texts(header))
        assertTrue(shadowOf(home).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals("LoginActivity", started(home))
    }

    @Test
    fun profileConfirmsAndNeedsAToken() {
        signIn()
        val home = home()
        val v = page<Home4Fragment>(home).requireView()
        settle()
        // Drops the VIP start that home queues on launch, so the null check after cancelling sees
        // only starts caused by the dialog.
        shadowOf(home).clearNextStartedActivities()
        // A signed-in non-member sees "未开通会员", unlike the signed-out text "暂无开通会员".
        assertEquals("会员有效期：未开通会员", v.text(R.id.tvTime))
        val deleteAccount = { row(v.findViewById(R.id.rvMine), 5).performClick(); ShadowDialog.getLatestDialog() as AlertDialog }
        var dialog = deleteAccount()
        assertTrue(texts(dialog.window!!.decorView).contains("是否注销当前帐户"))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(SaveUtil.token != null)
        assertNull(started(home))
        dialog = deleteAccount()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(SaveUtil.token)
        assertEquals("LoginActivity", started(home))
        // Without a token, neither the deletion row nor the exit button raises a new dialog, so
        // the latest dialog is still the one confirmed above.
        deleteAccount()
        v.tap(R.id.rvExit)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
