/*
 * Robolectric tests for the recording list screen and the VIP purchase screen. Before each test,
 * Backend is restarted from the seed and the test signs in as one mobile. The list tests work
 * through each row's float menu: row finds a title's row, menu taps its tvAttach and returns the
 * newest window, and rename fills the dialog that the menu opens. Results are checked both on
 * screen and in the copies Backend returns. The VIP tests tap price rows and the purchase button,
 * then read Backend.orders() and the next started activity.
 */
package com.renrador.model

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.renrador.model.backend.Backend
import com.renrador.model.ui.activity.HomeActivity
import com.renrador.model.ui.activity.LoginActivity
import com.renrador.model.ui.activity.VideoListActivity
import com.renrador.model.ui.activity.VipActivity
import com.renrador.model.utils.SaveUtil
import com.yhao.floatwindow.FloatWindow
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 8 (video management) and 9 (VIP purchase), with the purchase guard, the pay channels and the download folder rule. */
@RunWith(RobolectricTestRunner::class)
class VideoVipTest {
    /**
     * Owner of the seeded recordings that Backend.recordings returns.
     */
    private val mobile = "13800000008"

    /**
     * signIn must follow start because the token comes from this server's state. A test that
     * restarts Backend has to sign in again.
     */
    @Before
    fun setUp() {
        Backend.start()
        signIn(mobile)
    }

    @After
    fun tearDown() = Backend.stop()

    /**
     * type and release are passed as extras unchanged. In these tests, "3" lists the user's
     * recordings, and "-1" with release "1" lists the deleted ones under the 回收站 title.
     */
    private fun videos(type: String, release: String = ""): Activity = Robolectric.buildActivity(VideoListActivity::class.java,
        Intent().putExtra("type", type).putExtra("release", release)).setup().get()

    /**
     * Returns only once the page shows ￥168, which the tests take as the sign that the offers have
     * arrived. login is passed as the "login" extra, null included.
     */
    private fun vip(login: String? = null): VipActivity = Robolectric.buildActivity(VipActivity::class.java,
        Intent().putExtra("login", login)).setup().get().also { v -> idleUntil("vip page") { "￥168" in texts(v.window.decorView) } }

    private fun shows(a: Activity, text: String) = text in texts(a.window.decorView)

    /** The recording row showing [title], once the list shows it. */
    private fun row(a: Activity, title: String): View {
        // findViewsWithText matches any view whose text contains the title, ignoring case, so
        // single() fails if two shown views match.
        idleUntil(title) { shows(a, title) }
        val found = ArrayList<View>().also { a.window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
        // Walks up the parent chain to the first view that holds a tvAttach, which is the row
        // itself.
        return generateSequence(found.single()) { it.parent as? View }.first { it.findViewById<View>(R.id.tvAttach) != null }
    }

    /** Taps "更多" on [title]'s row and returns the float menu it opens. */
    private fun menu(a: Activity, title: String): View {
        val attach = row(a, title).findViewById<View>(R.id.tvAttach)
        // The menu key is "dialog" plus the row's y on screen, so it is worked out the same way
        // here, before the tap.
        val at = IntArray(2).also { attach.getLocationOnScreen(it) }
        FloatWindow.destroy("dialog" + at[1]) // a window an earlier test left under this key would be reused
        attach.performClick()
        // The menu is added as a window, not as a dialog, so it is found as the newest window
        // view.
        return lastWindow()
    }

    /**
     * The newest view added through WindowManagerGlobal, popups included.
     */
    private fun lastWindow(): View = WindowManagerGlobal.getInstance().windowViews.last()

    private fun rename(a: Activity, title: String, to: String) {
        menu(a, title).findViewById<View>(R.id.tvRename).performClick()
        // The rename dialog's custom view holds the EditText as its first child; spaces in to are
        // kept so trimming can be checked.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText(to)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun folder() = Environment.getExternalStoragePublicDirectory("screenrecoder")

    @Test
    fun videoManagementListsSavesRenamesDeletesAndReloads() {
        // The seeded recordings, oldest first: one is shown as 示例录屏一 and two as 示例录屏二.
        val (one, two) = Backend.recordings(mobile)
        val a = videos("3")
        row(a, "示例录屏二")
        val list = texts(a.window.decorView)
        // The failure message lists every shown text; the duration, size and time strings are
        // matched exactly as the rows format them.
        assertTrue(list.toString(), list.containsAll(listOf("视频管理", "示例录屏一", "00:15", "1：12", "0.01M")))

        menu(a, "示例录屏一").findViewById<View>(R.id.tvSave).performClick()
        idleUntil("download") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        // single() requires exactly one file in the folder. The saved bytes must equal the seeded
        // recording's content.
        val saved = folder().listFiles()!!.single()
        assertTrue(saved.name.startsWith("示例录屏一"))
        assertArrayEquals(one.content, saved.readBytes())

        // The new title is stored trimmed, as the Backend copy below shows.
        rename(a, "示例录屏一", "  改名录屏 ")
        row(a, "改名录屏")
        assertEquals("改名录屏", Backend.recordings(mobile)[0].title)

        // Delete moves the recording to type -1 on the server instead of removing it, so it then
        // appears in the deleted list.
        menu(a, "改名录屏").findViewById<View>(R.id.tvDelete).performClick()
        idleUntil("delete") { !shows(a, "改名录屏") && ShadowToast.getTextOfLatestToast() == "删除成功" }
        assertEquals(-1, Backend.recordings(mobile)[0].type)
        // The deleted list must show the renamed recording but not the second one, which is still
        // live.
        val bin = videos("-1", "1")
        row(bin, "改名录屏")
        assertTrue(shows(bin, "回收站") && !shows(bin, "示例录屏二"))

        // Setting the SwipeToLoadLayout flags fires the screen's refresh and load-more listeners.
        // Each wait also needs the flag cleared again, so the listener has finished.
        val swipe = a.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
        // Restores the first recording on the server only, so only a refetch can bring it back on
        // screen.
        Backend.setVideoType(one.id, 0)
        swipe.isRefreshing = true
        idleUntil("refresh") { shows(a, "改名录屏") && !swipe.isRefreshing }
        // After the second recording is deleted on the server, load more must also drop rows the
        // server no longer lists.
        Backend.setVideoType(two.id, -1)
        swipe.isLoadingMore = true
        idleUntil("load more") { !shows(a, "示例录屏二") && !swipe.isLoadingMore }
    }

    @Test
    fun saveRefusesATitleThatLeavesTheFolder() {
        val a = videos("3")
        // A title with ../ would climb out of the save folder if it were used as a file name
        // unchanged.
        rename(a, "示例录屏一", "../逃逸")
        row(a, "../逃逸")
        // The ../ save must write nothing. Only the second save's toast is awaited, so the first
        // save gets no success toast to check.
        menu(a, "../逃逸").findViewById<View>(R.id.tvSave).performClick()
        menu(a, "示例录屏二").findViewById<View>(R.id.tvSave).performClick()
        idleUntil("download") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        // Names are cut to five characters, the length of 示例录屏二, because the saved name goes on
        // past the title.
        assertEquals(listOf("示例录屏二"), folder().listFiles()!!.map { it.name.take(5) })
        // The parent is checked too, since a ../逃逸 name would land there.
        assertTrue(folder().parentFile!!.listFiles()!!.none { it.name.startsWith("逃逸") })
    }

    @Test
    fun vipPageShowsOffersSellsUnpaidLetsTouristsInAndBackSignsOut() {
        // Prices, saving and notes as the page lays them out from the server's offers.
        val v = vip("login")
        val page = texts(v.window.decorView)
        assertTrue(page.toString(), page.containsAll(listOf("开通VIP", "高清动画", "无限下载", "￥30", "90天", "￥398",
            "立省230.0元", "立即开通", "先逛逛", "1.会员开通后立即生效；", "2.如有问题请联系客服。")))
        // Choosing the second price row must give the order level 2, pay type alipay, and leave it
        // unpaid.
        v.findViewById<View>(R.id.lin_price2).performClick()
        v.findViewById<View>(R.id.btn_purchase).performClick()
        // The wait needs both the order and v.PayBealoon, so the screen has handled the answer
        // before the asserts.
        idleUntil("order") { Backend.orders().isNotEmpty() && v.PayBealoon }
        with(Backend.orders().single()) { assertEquals(listOf(2, "alipay", false), listOf(levelId, payType, paid)) }
        // An unpaid order sets no membership and opens no pay page.
        assertNull(Backend.user(mobile)!!.memberTime)
        assertNull(shadowOf(v).peekNextStartedActivity())

        // 先逛逛 marks the user as a tourist on the server, then goes home.
        v.findViewById<View>(R.id.tv_walk).performClick()
        idleUntil("tourist") { shadowOf(v).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(v).nextStartedActivity.component!!.className)
        assertEquals("1", Backend.user(mobile)!!.isTourist)

        // On a page opened with the login extra, back clears the stored token and goes to
        // LoginActivity.
        val back = vip("login")
        back.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertNull(SaveUtil.getToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
    }

    @Test
    fun secondTapWhilePurchaseRunsStartsNothing() {
        val v = vip()
        val buy = v.findViewById<View>(R.id.btn_purchase)
        // The second tap comes before the first order's answer; the level list at the end shows it
        // added no order.
        buy.performClick()
        buy.performClick()
        idleUntil("first order") { Backend.orders().isNotEmpty() && v.PayBealoon }
        // After the first purchase ends, a new tap must go through with the third row's level.
        v.findViewById<View>(R.id.lin_price3).performClick()
        buy.performClick()
        idleUntil("second order") { Backend.orders().any { it.levelId == 3 } }
        // With no row chosen, the first order uses level 1, and each completed purchase adds
        // exactly one order.
        assertEquals(listOf(1, 3), Backend.orders().map { it.levelId })
    }

    @Test
    fun eachPayStatusTakesItsBranch() {
        // the server enables every channel the app knows
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit() }
        // String.replace is literal, so the text must match the seed's channel list exactly, or
        // the reapal and sxy branches are never reached.
        seed.writeText(File(Backend.DEFAULT_SEED).readText().replace("[\"alipay\", \"sand\"]", "[\"alipay\", \"sand\", \"reapal\", \"sxy\"]"))
        Backend.start(seed.path)
        signIn(mobile)
        val v = vip()
        val buy = v.findViewById<View>(R.id.btn_purchase)
        // Sets the pay status in the channel answer, then taps buy; the first two arguments are 1
        // and 3 in every call.
        fun pay(status: String) = Backend.setChannel(1, 3, status).also { buy.performClick() }

        // Status "false" stops the purchase with a toast and creates no order, as the order list
        // after sand shows.
        pay("false")
        idleUntil("suspended") { ShadowToast.getTextOfLatestToast() == "暂停会员充值业务！" && v.PayBealoon }
        // sand creates an order, then shows a toast that the pay service is unavailable.
        pay("sand")
        idleUntil("cashier") { ShadowToast.getTextOfLatestToast() == "支付服务不可用" }
        assertEquals(listOf("sand"), Backend.orders().map { it.payType })

        // reapal and sxy open a popup window; tapping a method shows the method with the 30.00
        // amount.
        for ((status, method, label) in listOf(Triple("reapal", R.id.op_weChat_payment, "微信：30.00元"), Triple("sxy", R.id.op_aliPay, "支付宝：30.00元"))) {
            // Windows from earlier rounds may still be open, so the new popup is told apart by
            // identity.
            val before = lastWindow()
            pay(status)
            idleUntil("$status popup") { lastWindow() !== before && lastWindow().findViewById<View>(R.id.op_button) != null }
            val popup = lastWindow()
            popup.findViewById<View>(method).performClick()
            assertTrue(label in texts(popup))
            popup.findViewById<View>(R.id.op_button).performClick()
            // Paying opens Backend's pay/ page for the newest order, whose URL ends in that
            // order's id.
            idleUntil("$status page") { shadowOf(v).peekNextStartedActivity() != null }
            val order = Backend.orders().last()
            assertEquals(status, order.payType)
            assertEquals(Backend.baseUrl + "pay/" + order.id, shadowOf(v).nextStartedActivity.dataString)
        }
        // The flow stops at the pay page, so no order is ever paid.
        assertTrue(Backend.orders().none { it.paid })
    }
}
