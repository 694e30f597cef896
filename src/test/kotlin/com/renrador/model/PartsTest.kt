/*
 * Exercises app parts outside the home flow under Robolectric, with a fresh Backend for each test:
 * UploadService, the public square in Home2Fragment, TestViewModel's LiveData, an event passed
 * between BannerFragment and TestFragment, and three RecyclerView adapters. Fragments are hosted
 * in a bare FragmentActivity through host, asynchronous results are awaited with idleUntil, and
 * Backend's records are compared with what the UI or the service produced.
 */
package com.renrador.model

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrador.model.backend.Backend
import com.renrador.model.mvvm.view_model.TestViewModel
import com.renrador.model.services.UploadService
import com.renrador.model.test.BannerFragment
import com.renrador.model.test.TestFragment
import com.renrador.model.ui.activity.home.Home2Fragment
import com.renrador.model.ui.adapter.ColorAdapter
import com.renrador.model.ui.adapter.ImageAdapter
import com.renrador.model.ui.adapter.VipRightsAdapter
import com.renrador.model.bean.PublicBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Upload service, public square, view model, event demo and the adapters no screen hosts. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val mobile = "13800000005"

    @Before fun setUp() { Backend.start() }
    @After fun tearDown() { Backend.stop() }

    private fun host(vararg fragments: Fragment): FragmentActivity {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches each fragment synchronously, so requireView works as soon as host
        // returns.
        fragments.forEach { a.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        return a
    }

    @Test
    fun uploadSendsTheFileAndToastsTheResult() {
        // 300 bytes counting up from 0 and wrapping past 127 to -128, so reordered or truncated
        // content would not match.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        val app = RuntimeEnvironment.getApplication()
        // upload only asks for UploadService to start; the test takes that intent and runs the
        // service itself with startId 1.
        UploadService.upload(app, file)
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1)
        idleUntil("upload answer") { ShadowToast.getTextOfLatestToast() != null }
        // The toast names the file and its size of 300 bytes.
        assertEquals("已上传 clip.mp4 (300 字节)", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(file.readBytes(), Backend.uploads().single().content)
    }

    @Test
    fun publicSquareTabsGridRefreshAndPlay() {
        signIn(mobile)
        val ids = Backend.recordings(mobile).map { it.id }
        // With type 2 on one recording, the grid waits for exactly one item.
        Backend.setVideoType(ids[0], 2)
        val f = Home2Fragment()
        val a = host(f)
        val root = f.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.rvMaterial)
        idleUntil("public videos") { rv.adapter!!.itemCount == 1 }
        // The second tab button selects its label and shows its underline; the first button
        // switches back.
        root.findViewById<View>(R.id.bar2Layout).performClick()
        assertTrue(root.findViewById<TextView>(R.id.tvBar2).isSelected)
        assertFalse(root.findViewById<TextView>(R.id.tvBar1).isSelected)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.viewBar2).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.viewBar1).visibility)
        root.findViewById<View>(R.id.bar1Layout).performClick()
        assertTrue(root.findViewById<TextView>(R.id.tvBar1).isSelected)
        assertEquals(View.GONE, root.findViewById<View>(R.id.viewBar2).visibility)

        // A second type-2 recording plus a refresh gives two rows; idleMainLooper advances 100 ms
        // per check so the refresh and the row layout can progress.
        Backend.setVideoType(ids[1], 2)
        root.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        idleUntil("reload") { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); rv.adapter!!.itemCount == 2 }
        idleUntil("grid rows") { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); rv.childCount == 2 }
        // Position 1 plays ids[0], so the recording marked later is listed first; the url extra is
        // baseUrl + "files/<id>.mp4".
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        assertEquals(Backend.baseUrl + "files/${ids[0]}.mp4", play.getStringExtra("url"))
    }

    @Test
    fun versionReachesTheLiveDataAndTheBannerHoldsFourAddresses() {
        val vm = TestViewModel()
        // requestVersion returns LiveData that an answer fills later, hence the wait; the banner
        // then holds testimg1 to testimg4.
        val version = vm.requestVersion()
        idleUntil("version") { version.value != null }
        assertEquals("1.0.0", version.value!!.version)
        val banner = vm.requestBanner()
        idleUntil("banner") { banner.value != null }
        assertEquals((1..4).map { "http://images.example/testimg$it.png" }, banner.value)
    }

    @Test
    fun versionFollowsTheServerAfterItMoves() {
        val first = TestViewModel().requestVersion()
        idleUntil("first version") { first.value != null }
        // Backend is started again without a stop; the wait ends only when the new view model's
        // request gets its answer from the running Backend.
        Backend.start()
        val again = TestViewModel().requestVersion()
        idleUntil("version from the new address") { again.value != null }
    }

    @Test
    fun tapOnStartShowsTheContentInTheTestFragment() {
        val test = TestFragment()
        val banner = BannerFragment()
        host(test, banner)
        // Tapping tvStart in BannerFragment leaves "内容" as TestFragment's only visible text.
        banner.requireView().findViewById<View>(R.id.tvStart).performClick()
        idleUntil("event") { texts(test.requireView()) == listOf("内容") }
    }

    @Test
    fun adaptersThatNoScreenHostsBindTheirRows() {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val images = listOf(R.drawable.img_empty, R.drawable.vip_bg)
        // bind makes a RecyclerView the activity's content, measures it at exactly 1080×1920, lays
        // it out and returns the image view of each child that was laid out.
        fun bind(adapter: RecyclerView.Adapter<*>, image: (View) -> ImageView): List<ImageView> {
            val rv = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); this.adapter = adapter }
            a.setContentView(rv, FrameLayout.LayoutParams(1080, 1920))
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            return (0 until rv.childCount).map { image(rv.getChildAt(it)) }
        }
        val colors = bind(ColorAdapter().apply { setList(images) }) { it.findViewById(R.id.ivColor) }
        assertEquals(2, colors.size)
        // The images load after binding, so each check waits until every drawable is set.
        idleUntil("colours") { colors.all { it.drawable != null } }
        // ImageAdapter's rows are the ImageViews themselves, scaled with CENTER_CROP.
        val banner = bind(ImageAdapter(images)) { it as ImageView }
        assertTrue(banner.isNotEmpty())
        idleUntil("banner images") { banner.all { it.drawable != null } }
        assertEquals(ImageView.ScaleType.CENTER_CROP, banner[0].scaleType)
        // One PublicBean gives a row whose parent shows its title "高清动画".
        val rights = bind(VipRightsAdapter().apply { setList(listOf(PublicBean(R.drawable.img_rights1, "高清动画"))) }) { it.findViewById(R.id.imageView) }
        assertEquals(listOf("高清动画"), texts(rights[0].parent as View))
        idleUntil("right's image") { rights[0].drawable != null }
    }
}
