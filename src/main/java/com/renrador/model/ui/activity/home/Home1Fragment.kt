package com.renrador.model.ui.activity.home

import android.hardware.Camera
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.renrador.model.R
import com.renrador.model.base.BaseApplication
import com.renrador.model.base.BaseViewModelFragment
import com.renrador.model.mvvm.view_model.TestViewModel
import com.renrador.model.ui.view.CenterDialog
import com.renrador.model.utils.DensityUtil
import com.renrador.model.utils.SaveUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.yhao.floatwindow.FloatWindow
import com.yhao.floatwindow.ViewStateListener
import kotlinx.android.synthetic.main.layout_home_1.*
import kotlin.jvm.internal.Ref

/**
 * Record page: the count-down, frame-rate and quality pickers, and the three float windows (two
 * plain ones and the camera preview).
 */
class Home1Fragment : BaseViewModelFragment<TestViewModel>() {

    /** The open camera while the camera window exists, else null. */
    var camera: Camera? = null

    /** The camera window's view; set by createView3. */
    lateinit var view3: View

    /** Where the camera window stood before a resize, so the rebuilt one opens there. */
    var floatCameraX = 0
    var floatCameraY = 0

    // The plain float windows are built on the first tap and then shown or hidden.
    private var functionView1Shown = false
    private var functionView2Shown = false

    companion object {
        private const val CAMERA_TAG = "functionView3"

        fun newInstance(): Home1Fragment = Home1Fragment()
    }

    override fun providerVMClass(): Class<TestViewModel>? = TestViewModel::class.java

    override fun layoutId(): Int = R.layout.layout_home_1

    override fun initData() {
    }

    override fun initView() {
        // Same items as SettingActivity offers; the listeners save the pick and set the label.
        click(countDownLayout) {
            CenterDialog(requireActivity())
                .builder(mutableListOf("关闭", "3秒", "5秒", "9秒"))
                .setOnClickItemListener(HomeCountDownItemListener(this))
                .show()
        }
        click(frameLayout) {
            CenterDialog(requireActivity())
                .builder(mutableListOf("自动", "20帧", "30帧", "40帧", "50帧", "60帧"))
                .setOnClickItemListener(HomeFrameItemListener(this))
                .show()
        }
        click(videoLayout) {
            CenterDialog(requireActivity())
                .builder(mutableListOf("自动", "低画质", "标准画质", "高清画质"))
                .setOnClickItemListener(HomeVideoItemListener(this))
                .show()
        }

        click(functionLayout1) {
            functionView1Shown = switchFunctionView("functionView1", R.drawable.home1_function1, 200, FunctionView1StateListener(), functionView1Shown)
        }
        click(functionLayout2) {
            functionView2Shown = switchFunctionView("functionView2", R.drawable.home1_function2, 280, FunctionView2StateListener(), functionView2Shown)
        }
        click(functionLayout3) {
            SaveUtil.camera = !SaveUtil.camera
            followCamera()
        }

        // Posted after a count-down pick, here or in SettingActivity.
        LiveEventBus.get("anim", String::class.java).observe(this, Observer {
            homeCountDownText?.text = "${SaveUtil.delayTime} S"
        })
        // Posted by SettingActivity's camera switch after it saved SaveUtil.camera.
        LiveEventBus.get("functionLayout3", String::class.java).observe(this, Observer {
            followCamera()
        })
    }

    override fun start() {
        // The labels use the pick listeners' wording.
        homeCountDownText.text = "${SaveUtil.delayTime} S"
        homeFrameText.text = "${SaveUtil.frames} FPS"
        homeVideoText.text = when (SaveUtil.video) {
            1 -> "480 P"
            3 -> "1080 P"
            else -> "720 P"
        }
        followCamera()
    }

    /**
     * Builds the float window [tag] on the first call, then shows or hides it. Returns whether it
     * is shown now.
     */
    private fun switchFunctionView(tag: String, drawable: Int, y: Int, listener: ViewStateListener, shown: Boolean): Boolean {
        if (FloatWindow.get(tag) == null) {
            val imageView = ImageView(BaseApplication.mContext)
            imageView.setImageResource(drawable)
            val size = DensityUtil.dip2px(BaseApplication.mContext, 48)
            FloatWindow.with(BaseApplication.mContext)
                .setView(imageView)
                .setWidth(size)
                .setHeight(size)
                .setX(0)
                .setY(DensityUtil.dip2px(BaseApplication.mContext, y))
                .setDesktopShow(true)
                .setTag(tag)
                .setMoveType(3)
                .setViewStateListener(listener)
                .build()
        } else if (shown) {
            FloatWindow.get(tag).hide()
            return false
        }
        FloatWindow.get(tag).show()
        return true
    }

    /** Makes the camera window follow SaveUtil.camera. */
    private fun followCamera() {
        if (SaveUtil.camera) {
            if (FloatWindow.get(CAMERA_TAG) == null) {
                createView3(DensityUtil.dip2px(BaseApplication.mContext, 120), DensityUtil.dip2px(BaseApplication.mContext, 160), false)
            }
        } else {
            closeView3()
        }
    }

    /**
     * Opens the camera and shows its preview in the float window "functionView3" at width x
     * height; with b true the window goes to floatCameraX/floatCameraY. A drag on the corner view
     * rebuilds the window through CameraSizeTouchListener.
     */
    fun createView3(width: Int, height: Int, b: Boolean) {
        val openCamera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            Logger.e("camera", "e:$e")
            null
        }
        // No usable back camera: no window, so nothing can touch a missing camera.
        if (openCamera == null) return
        camera = openCamera

        view3 = LayoutInflater.from(BaseApplication.mContext).inflate(R.layout.layout_home_1_camera, null)
        val holder = view3.findViewById<SurfaceView>(R.id.home1CameraSurface).holder
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The preview started before the surface existed; restart it on the real surface.
                try {
                    camera?.stopPreview()
                    camera?.setPreviewDisplay(holder)
                    camera?.startPreview()
                } catch (e: Exception) {
                    Logger.e("camera", "e:$e")
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })
        try {
            openCamera.setDisplayOrientation(90)
            openCamera.setPreviewDisplay(holder)
            openCamera.startPreview()
        } catch (e: Exception) {
            Logger.e("camera", "e:$e")
        }

        val startX = Ref.FloatRef()
        val startY = Ref.FloatRef()
        val offsetX = Ref.FloatRef()
        val offsetY = Ref.FloatRef()
        view3.findViewById<ImageView>(R.id.home1CameraSize)
            .setOnTouchListener(CameraSizeTouchListener(startX, startY, offsetX, offsetY, this, width, height))
        // Taps on the preview do nothing.
        click(view3.findViewById<RelativeLayout>(R.id.home1CameraLayout), EmptyRelativeLayoutAction())

        FloatWindow.with(BaseApplication.mContext)
            .setView(view3)
            .setWidth(width)
            .setHeight(height)
            .setX(if (b) floatCameraX else DensityUtil.dip2px(BaseApplication.mContext, 16))
            .setY(if (b) floatCameraY else DensityUtil.dip2px(BaseApplication.mContext, 100))
            .setDesktopShow(true)
            .setTag(CAMERA_TAG)
            .setMoveType(2)
            .build()
        FloatWindow.get(CAMERA_TAG).show()
    }

    /** Removes the camera window and releases the camera. */
    private fun closeView3() {
        if (FloatWindow.get(CAMERA_TAG) != null) {
            FloatWindow.get(CAMERA_TAG).hide()
            FloatWindow.destroy(CAMERA_TAG)
        }
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun onDestroy() {
        // The windows would outlive the page, and the camera must not stay open.
        closeView3()
        if (FloatWindow.get("functionView1") != null) FloatWindow.destroy("functionView1")
        if (FloatWindow.get("functionView2") != null) FloatWindow.destroy("functionView2")
        super.onDestroy()
    }
}
