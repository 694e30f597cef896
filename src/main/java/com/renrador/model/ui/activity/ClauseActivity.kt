/*
 * Shows the registration agreement in a WebView. initView styles the toolbar with a white
 * background, a black title and a dark back icon, then sets up the WebView's settings. start
 * chooses which agreement page to load from the app name that DeviceConfig reports. Both methods
 * look the WebView up by id with !!, so the layout must contain R.id.webview.
 */
package com.renrador.model.ui.activity

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.umeng.commonsdk.statistics.common.DeviceConfig
import com.wudao.supersend.top.click

class ClauseActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initData() {
    }

    override fun initView() {

        // The dark back icon is used so that it stays visible on the white toolbar set on the next
        // line.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))

        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        findViewById<TextView>(R.id.toolbar_title)?.text = "注册协议"

        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
        //左侧返回按钮
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        // The back button goes through onBackPressed, so the activity's normal back handling
        // applies instead of a direct finish.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click{
            onBackPressed()
        }
        // The !! throws a NullPointerException if activity_clause has no view with id webview.
        val settings = findViewById<WebView>(R.id.webview)!!.settings

        settings.domStorageEnabled = true
        // Together with loadWithOverviewMode, the page is laid out at its full width and then
        // scaled out to fit the screen.
        settings.useWideViewPort = true // 将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.setSupportZoom(true) // 设置可以支持缩放
        // Pinch zoom is enabled, but displayZoomControls is false, so no on-screen zoom buttons
        // are drawn.
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only when nothing is cached. A page that has already been cached can therefore
        // keep showing an older agreement.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.allowFileAccess = true // 可以读取文件
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptCanOpenWindowsAutomatically = true
        //支持javascript
        settings.javaScriptEnabled = true
        // 设置可以支持缩放
        settings.setSupportZoom(true)
        // 设置出现缩放工具
        settings.builtInZoomControls = true
        //扩大比例的缩放
        settings.useWideViewPort = true
        //自适应屏幕
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true

        //自动播放
        settings.mediaPlaybackRequiresUserGesture = false


    }

    override fun start() {
        // 按应用名称加载对应的协议页面
        if (DeviceConfig.getAppName(this).equals("麻逗视频")){
            findViewById<WebView>(R.id.webview)!!.loadUrl("https://backstage.example/static/79/pbaidu221110311.html")
        }else if (DeviceConfig.getAppName(this).equals("麻逗豆传媒视频")){
            findViewById<WebView>(R.id.webview)!!.loadUrl("https://backstage.example/static/79/pmi221110386.html")
        }else if (DeviceConfig.getAppName(this)!=null){
            findViewById<WebView>(R.id.webview)!!.loadUrl("https://backstage.example/static/79/phuawei221110283.html")
        }
    }
}
