/*
 * Drives SplashActivity and LoginActivity under Robolectric against a Backend that each test
 * starts fresh and reshapes through setChannel, setMemberTime and tourist requests. Each path's
 * destination is read through next, which waits for a started activity or, when a log prefix is
 * given, for that "test" log line. It then returns the started screen's simple name, or null,
 * which proves the screen stayed. The SMS-code paths build on loginScreen, which requests a code,
 * types the code Backend issued and ticks the agreement.
 */
package com.renrador.model

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.renrador.model.backend.Backend
import com.renrador.model.constant.ApiConfig
import com.renrador.model.ui.activity.*
import com.renrador.model.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-3: launch and privacy gate, SMS-code login, one-tap login, and their routing rules. */
@RunWith(RobolectricTestRunner::class)
class LaunchLoginTest {
    @Before fun setUp() { Backend.start() }
    @After fun tearDown() { Backend.stop() }

    /** The next screen [a] asked for; with [log], waits for that app log line instead of a start. */
    private fun next(a: Activity, log: String? = null): String? {
        idleUntil(log ?: "next screen") {
            if (log == null) shadowOf(a).peekNextStartedActivity() != null
            else ShadowLog.getLogsForTag("test").any { it.msg.startsWith(log) }
        }
        // Consumes the intent and keeps the part after the last dot, e.g. "VipActivity"; it is
        // null when nothing was started.
        return shadowOf(a).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')
    }

    private fun splash(log: String? = null): String? {
        // Clearing the logs first keeps a line from an earlier splash from ending the wait.
        ShadowLog.clear()
        return next(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), log)
    }

    private fun privacyDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Presses a button of the privacy dialog; its handler runs from the looper. */
    private fun press(which: Int) {
        privacyDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Asks for a code on the login screen and fills it in with the agreement ticked; login not clicked. */
    private fun loginScreen(mobile: String): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.etPhone.setText(mobile)
        // Counting toasts first makes the wait end on a new toast, not on one from an earlier
        // screen.
        val toasts = ShadowToast.shownToastCount()
        a.tvValidation.performClick()
        idleUntil("code sent") { ShadowToast.shownToastCount() > toasts }
        a.etValidation.setText(Backend.smsCode(mobile))
        // One tap ticks the agreement; a second tap would untick it.
        a.selectLayout.performClick()
        ShadowLog.clear()
        return a
    }

    private fun codeLogin(mobile: String, log: String? = null): String? =
        loginScreen(mobile).let { it.tvValidationLogin.performClick(); next(it, log) }

    /**
     * Posts the token straight to requestTourist with its own OkHttpClient, outside the app, and
     * closes the response without reading it.
     */
    private fun becomeTourist(token: String) = OkHttpClient().newCall(Request.Builder().url(ApiConfig.requestTourist)
        .post(RequestBody.create(MediaType.parse("application/json"), JSONObject().put("token", token).toString()))
        .build()).execute().close()

    private fun memberUntilTomorrow(mobile: String) = Backend.setMemberTime(mobile, System.currentTimeMillis() / 1000 + 86400)

    @Test
    fun firstStartShowsPrivacyDialogAndAcceptingOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = privacyDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("服务协议和隐私政策", "同意", "不同意")))
        // Accepting stores the private flag, opens login and finishes the splash.
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(SaveUtil.getPrivate())
        assertEquals("LoginActivity", next(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun privacyCancelClosesAppAndAcceptanceIsAskedOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Refusing finishes the splash, starts nothing and leaves the flag unset.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(SaveUtil.getPrivate())
        // Not yet accepted but holding a token: accepting goes home.
        SaveUtil.setToken("stored")
        val withToken = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("HomeActivity", next(withToken))
        // Once accepted and without a token, no dialog again: straight to login.
        SaveUtil.setToken(null)
        // The dialog shown for the token splash is captured before a third splash runs; assertSame
        // then proves that splash raised no dialog.
        val shown = privacyDialog()
        assertEquals("LoginActivity", splash())
        assertSame(shown, ShadowDialog.getLatestDialog())
    }

    @Test
    fun splashWithTokenRoutesByChannelMembershipLoginCountAndTourist() {
        val mobile = "13800000011"
        val token = signIn(mobile) // login_num 1; seed channel: status 1, statusNum 3
        // With channel status 1, the VIP page opens while login_num ≤ statusNum: 1 ≤ 3 and 1 ≤ 1
        // give VIP, and 1 > 0 gives home.
        assertEquals("VipActivity", splash())
        Backend.setChannel(1, 1, "alipay")
        assertEquals("VipActivity", splash()) // login_num == statusNum still limited
        Backend.setChannel(1, 0, "alipay")
        assertEquals("HomeActivity", splash()) // login count past the threshold
        // Status -1 goes home; status 0 starts nothing, so that case waits for the payment-info
        // log line instead.
        Backend.setChannel(-1, 3, "alipay")
        assertEquals("HomeActivity", splash())
        Backend.setChannel(0, 3, "alipay")
        assertNull(splash("获取支付信息+++++ data")) // unknown status: stays
        Backend.setChannel(1, 3, "alipay")
        // Membership or tourist status each lead home, despite status 1 with login_num 1 ≤ 3.
        memberUntilTomorrow(mobile)
        assertEquals("HomeActivity", splash())
        Backend.setMemberTime(mobile, null)
        becomeTourist(token)
        assertEquals("HomeActivity", splash())
        Backend.stop()
        assertEquals("HomeActivity", splash()) // server down never blocks entry
    }

    @Test
    fun smsCodeLoginNeedsTheTickAndOpensVipForNewUser() {
        val mobile = "13800000021"
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // tvMsg swaps to the code panel: status2Layout is shown and status1Layout is hidden.
        a.tvMsg.performClick()
        assertEquals(View.VISIBLE, a.status2Layout.visibility)
        assertEquals(View.GONE, a.status1Layout.visibility)
        a.etPhone.setText(mobile)
        a.tvValidation.performClick()
        idleUntil("code sent") { ShadowToast.getTextOfLatestToast() == "获取验证码" }
        // Once a code is sent, the button shows a "重发(" countdown and ignores taps.
        assertTrue(a.tvValidation.text.startsWith("重发("))
        assertFalse(a.tvValidation.isClickable)
        a.etValidation.setText(Backend.smsCode(mobile))
        // Without the tick, login only toasts and stores no token.
        a.tvValidationLogin.performClick()
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        assertNull(SaveUtil.getToken())
        a.selectLayout.performClick()
        a.tvValidationLogin.performClick()
        // Waits for a start and then consumes it; a new user with login_num 1, under the seed's
        // statusNum 3, lands on VIP with the extra "login".
        val vip = shadowOf(a).let { s -> idleUntil("vip") { s.peekNextStartedActivity() != null }; s.nextStartedActivity }
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        assertEquals("login", vip.getStringExtra("login"))
        assertNotNull(SaveUtil.getToken())
        assertEquals(1, Backend.user(mobile)!!.loginNum)
        assertTrue(a.isFinishing)
    }

    @Test
    fun loginPanelsAgreementLinksAndCodeButtonReset() {
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val a = c.get()
        // The back arrow is hidden on the first panel and leads back to it from the code panel.
        assertEquals(View.GONE, a.toolbar_left_image_back.visibility)
        a.tvMsg.performClick()
        a.toolbar_left_image_back.performClick()
        assertEquals(View.VISIBLE, a.status1Layout.visibility)
        assertEquals(View.GONE, a.status2Layout.visibility)
        a.tvUserRegister.performClick()
        assertEquals("ClauseActivity", next(a))
        a.tvPrivate.performClick()
        assertEquals("PrivateActivity", next(a))
        a.selectLayout.performClick()
        a.selectLayout.performClick()
        assertEquals(View.GONE, a.ivSelect.visibility) // a second tap unticks
        a.etPhone.setText("13800000022")
        a.tvValidation.performClick()
        // A pause and resume resets the code button in the middle of its countdown: original text,
        // enabled and clickable.
        c.pause().resume()
        assertEquals("获取验证码", a.tvValidation.text.toString())
        assertTrue(a.tvValidation.isEnabled && a.tvValidation.isClickable)
    }

    @Test
    fun codeLoginRoutesByChannelMembershipLoginCountAndTourist() {
        // Each case uses a fresh number, so its code login makes login_num 1; only 13800000034 is
        // signed in first and reaches 2.
        Backend.setChannel(1, 1, "alipay")
        assertEquals("VipActivity", codeLogin("13800000030")) // login_num 1 == statusNum: still limited
        Backend.setChannel(1, 0, "alipay")
        assertEquals("HomeActivity", codeLogin("13800000031")) // login_num 1 past statusNum 0
        Backend.setChannel(-1, 3, "alipay")
        assertEquals("HomeActivity", codeLogin("13800000032"))
        Backend.setChannel(0, 3, "alipay")
        assertNull(codeLogin("13800000033", "获取支付信息+++++ data"))
        Backend.setChannel(1, 3, "alipay")
        signIn("13800000034")
        memberUntilTomorrow("13800000034")
        assertEquals("HomeActivity", codeLogin("13800000034")) // login_num 2 but a member
        // signIn plus this login make login_num 2 ≤ 3, so only the tourist status sends this
        // account home.
        becomeTourist(signIn("13800000035"))
        assertEquals("HomeActivity", codeLogin("13800000035"))
    }

    @Test
    fun failedCodeLoginStaysWithoutToken() {
        val wrong = loginScreen("13800000041")
        wrong.etValidation.setText("000000") // codes run 100000..999999
        wrong.tvValidationLogin.performClick()
        // A wrong code ends at the "请求验证码登录 data" log and a stopped Backend at the "请求验证码登录 meg"
        // log; neither stores a token or finishes the screen.
        assertNull(next(wrong, "请求验证码登录 data"))
        val down = loginScreen("13800000042")
        Backend.stop()
        down.tvValidationLogin.performClick()
        assertNull(next(down, "请求验证码登录 meg"))
        assertNull(SaveUtil.getToken())
        assertFalse(wrong.isFinishing || down.isFinishing)
    }

    @Test
    fun oneTapLoginPostsTheStandInAnswerAndStays() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Without the tick, one-tap login only toasts and nothing is logged under jiguang.
        a.tvPhoneFast.performClick()
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("jiguang").isEmpty())
        a.selectLayout.performClick()
        a.tvPhoneFast.performClick()
        // With the tick, the jiguang line carries CODE_UNAVAILABLE, and the request body is read
        // back from the "一键登录 json:" log; the screen stays and has no token.
        assertNull(next(a, "一键登录 data"))
        assertTrue(ShadowLog.getLogsForTag("jiguang").single().msg.contains("code ${JVerificationInterface.CODE_UNAVAILABLE}"))
        val sent = JSONObject(ShadowLog.getLogsForTag("test").first { it.msg.startsWith("一键登录 json:") }.msg.substringAfter(':'))
        assertTrue(sent.getString("token").startsWith("一键登录不可用")) // the stand-in's message, posted as the token
        assertNull(SaveUtil.getToken())
        assertFalse(a.isFinishing)
    }
}
