/*
 * Robolectric tests that build single screens against the in-process Backend, drive their views
 * with clicks and text, and check what each screen loads, shows, starts or stores. setUp restarts
 * Backend from the seed file and tearDown stops it, so server changes made by one test do not
 * reach the next. Screens that fetch data get their answers on other threads, so tests wait with
 * idleUntil before asserting. Screens that need a user call signIn first, which stores a token
 * through SaveUtil. Two tests restart Backend from an edited copy of the seed to change one server
 * answer.
 */
package com.renrador.model

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.kyleduo.switchbutton.SwitchButton
import com.renrador.model.backend.Backend
import com.renrador.model.ui.activity.*
import com.renrador.model.utils.SaveUtil
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

/** Agreement, customer service, name, profile, settings, help, screenshot and player screens. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Used by the tests that need a user; the default name those tests expect, "用户0004", ends in
     * the same four digits as this number.
     */
    private val mobile = "13800000004"

    /**
     * Backend.start first stops any running server and reloads its state from the seed, so each
     * test begins with the seeded data.
     */
    @Before fun setUp() { Backend.start() }
    @After fun tearDown() { Backend.stop() }

    /**
     * Runs the screen through its full lifecycle, then returns the URL its WebView with id webview
     * loaded last.
     */
    private fun page(cls: Class<out Activity>) =
        shadowOf(Robolectric.buildActivity(cls).setup().get().findViewById<WebView>(R.id.webview)).lastLoadedUrl

    @Test
    fun agreementPagesLoadThePageOfTheAppsName() {
        // Each agreement screen must load its own fixed page, and the URL is compared in full.
        assertEquals("https://backstage.example/static/79/phuawei221110283.html", page(ClauseActivity::class.java))
        assertEquals("https://privacy.example/static/79/phuawei121110234.html", page(PrivateActivity::class.java))
        assertEquals("https://backstage.vendor.example/static/79/pbapp121110217.html", page(VipAgreementActivity::class.java))
    }

    @Test
    fun customerServiceShowsContactsDialsAndCopiesTheEmail() {
        val a = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // The contacts come from the server, so the number appears only after the answer has been
        // handled on the main looper.
        idleUntil("contacts") { texts(a.window.decorView).contains("400-000-0000") }
        assertTrue(texts(a.window.decorView).contains("service@support.example"))
        // A tap on ivCopy must start a dial intent: the next started activity carries ACTION_DIAL
        // and a tel: URI of the shown number.
        a.findViewById<View>(R.id.ivCopy).performClick()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-000-0000", dial.dataString)
        a.findViewById<View>(R.id.ivCopy1).performClick()
        // The tap on ivCopy1 puts the email on the system clipboard and shows the toast checked
        // below.
        val clip = (a.getSystemService(ClipboardManager::class.java)).primaryClip!!
        assertEquals("service@support.example", clip.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customerServiceShowsTheDefaultEmailWhenTheServerHasNone() {
        // deleteOnExit removes the copy when the JVM ends, not when this test ends.
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit() }
        // The regex swaps the whole service array for an empty one, so the server answers with no
        // contacts. It only matches if the array sits on one line of the seed, because . does not
        // match newlines.
        seed.writeText(File(Backend.DEFAULT_SEED).readText().replace(Regex("\"service\": \\[.*]"), "\"service\": []"))
        // Restarting on the edited seed stops the server that setUp started; tearDown then stops
        // this one.
        Backend.start(seed.path)
        val a = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        val email = a.findViewById<TextView>(R.id.tvContent1)
        // The wait is on the email field because the phone field stays empty here.
        idleUntil("contacts") { email.text.isNotEmpty() }
        // With no email from the server, the screen shows the same address the seeded contacts
        // gave in the test above.
        assertEquals("service@support.example", email.text.toString())
        assertEquals("", a.findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun editNameRefusesBlankAndSavesTheTrimmedName() {
        // EditNameActivity loads the current name from the server, so a token must be stored
        // first.
        signIn(mobile)
        val a = Robolectric.buildActivity(EditNameActivity::class.java).setup().get()
        val field = a.findViewById<EditText>(R.id.editText)
        val delete = a.findViewById<View>(R.id.editDelete)
        idleUntil("name") { field.text.toString() == "用户0004" }
        // The delete icon follows the field. It is visible with text and gone once cleared, and it
        // also stays gone for whitespace only.
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        assertEquals("", field.text.toString())
        assertEquals(View.GONE, delete.visibility)
        field.setText("   ")
        assertEquals(View.GONE, delete.visibility)
        // Saving whitespace only is refused with a toast, and the screen stays open.
        a.findViewById<View>(R.id.editUpdate).performClick()
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast())
        // Surrounding spaces make the icon visible again; the server stores the trimmed name, as
        // the last assert shows.
        field.setText("  小明 ")
        assertEquals(View.VISIBLE, delete.visibility)
        a.findViewById<View>(R.id.editUpdate).performClick()
        // The screen finishes only after the server confirms the save, so the toast and the stored
        // name are checked after that.
        idleUntil("saved") { a.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("小明", Backend.user(mobile)!!.name)
    }

    @Test
    fun profileShowsTheNameAndRefreshesItOnResume() {
        signIn(mobile)
        // The controller is kept so the screen can be paused and resumed later, as when a user
        // comes back to it.
        val screen = Robolectric.buildActivity(UseEditActivity::class.java).setup()
        val a = screen.get()
        // This is an exact list of the shown texts in layout order, so any extra visible text
        // fails it.
        idleUntil("user detail") { texts(a.window.decorView) == listOf("用户0004", "昵称", "用户0004") }
        a.findViewById<View>(R.id.tvName2).performClick()
        // startNext builds the activity the tap asked for, because Robolectric does not start it
        // on its own.
        val edit = startNext(a) as EditNameActivity
        val field = edit.findViewById<EditText>(R.id.editText)
        idleUntil("name") { field.text.isNotEmpty() }
        field.setText("小红")
        edit.findViewById<View>(R.id.editUpdate).performClick()
        idleUntil("saved") { edit.isFinishing }
        // The name changes only if resuming fetches the user detail again and that request
        // returns.
        screen.pause().resume()
        idleUntil("refresh") { a.findViewById<TextView>(R.id.tvName).text.toString() == "小红" }
    }

    @Test
    fun settingsSwitchesPersistAndPickersSave() {
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A SwitchButton's back colour tells its state: text_color when on and color_switch_bg
        // when off.
        val on = ContextCompat.getColor(a, R.color.text_color)
        val off = ContextCompat.getColor(a, R.color.color_switch_bg)
        // Maps each switch id to the SaveUtil flag it must write. Every flag is expected false
        // when the screen opens.
        val flags = mapOf<Int, () -> Boolean>(R.id.ivWindow to { SaveUtil.floatWindow }, R.id.ivLock to { SaveUtil.lockContinue },
            R.id.ivShake to { SaveUtil.shakeStop }, R.id.ivCamera to { SaveUtil.camera }, R.id.ivAudio to { SaveUtil.audio })
        // Each switch must start off, set its flag with one tap and clear it with a second tap, so
        // every tap writes at once.
        for ((id, flag) in flags) {
            val sw = a.findViewById<SwitchButton>(id)
            assertEquals(off, sw.backColor.defaultColor)
            sw.performClick()
            assertTrue(flag())
            assertEquals(on, sw.backColor.defaultColor)
            sw.performClick()
            assertFalse(flag())
            assertEquals(off, sw.backColor.defaultColor)
        }
        // Taps a settings row, then taps item pos in the list of the AlertDialog that Robolectric
        // saw shown last.
        fun pick(row: Int, pos: Int) {
            a.findViewById<View>(row).performClick()
            val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            shadowOf(list).performItemClick(pos)
        }
        // Some positions store other values: item 3 of the countdown list stores 9 and item 1 of
        // the frame list stores 20. Here the video and orientation lists store 2 for position 2.
        pick(R.id.tvCountDown, 3); assertEquals(9, SaveUtil.delayTime)
        pick(R.id.tvVideo, 2); assertEquals(2, SaveUtil.video)
        pick(R.id.tvFrame, 1); assertEquals(20, SaveUtil.frames)
        pick(R.id.tvOrientation, 2); assertEquals(2, SaveUtil.orientation)
    }

    @Test
    fun helpBackGoesHome() {
        val a = Robolectric.buildActivity(HelpShowActivity::class.java).setup().get()
        a.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        // The back arrow on the help screen must start HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun screenshotScreenOpensWithItsLayout() {
        val a = Robolectric.buildActivity(ScreenShotActivity::class.java).setup().get()
        // Exact match, so the title must be the only visible text.
        assertEquals(listOf("截屏"), texts(a.window.decorView))
    }

    @Test
    fun playerPlaysTheUrlExtraAndStaysEmptyWithoutOne() {
        // Backend serves files/ID.mp4 from its state. The test only checks that the player is
        // given this URL.
        val url = Backend.baseUrl + "files/1.mp4"
        val intent = Intent().putExtra("url", url)
        val video = shadowOf(Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup().get()
            .findViewById<VideoView>(R.id.videoView))
        assertEquals(url, video.videoURIString)
        // START means the screen called start on the VideoView after setting the URI.
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // Without the url extra, no URI is set and playback never starts.
        val empty = shadowOf(Robolectric.buildActivity(PlayVideoActivity::class.java).setup().get()
            .findViewById<VideoView>(R.id.videoView))
        assertNull(empty.videoURIString)
        assertNotEquals(ShadowVideoView.START, empty.currentVideoState)
    }
}
