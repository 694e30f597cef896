/*
 * Shows the membership agreement as a web page. The base class supplies the layout through
 * layoutId. initView styles the toolbar and configures the WebView, and start loads the remote
 * page. The settings have to be in place before start calls loadUrl, or they do not apply to that
 * load.
 */
package com.renrador.model.ui.activity

import android.view.View
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.wudao.supersend.top.click
import kotlinx.android.synthetic.main.activity_clause.*

class VipAgreementActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    // Nothing is prepared here, because all the content comes from the page loaded in start.
    override fun initData() {


    }

    override fun initView() {
        toolbar_title.text = "会员协议"
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_left_image_back.visibility = View.VISIBLE
        // The back arrow closes this screen.
        toolbar_left_image_back.click { finish() }
        webview.settings.domStorageEnabled = true
        //适配手机屏幕
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.setSupportZoom(true)
        // 缩放设置
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false
        // 缓存
        webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        webview.settings.allowFileAccess = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        // 3. 设置支持自动加载图片
        webview.settings.loadsImagesAutomatically = true

        // This block sets several flags again from the lines above, and those values are the same
        // ones. It also adds UTF-8 text encoding, turns on JavaScript and allows media to play
        // without a tap.
        webview.settings.apply {
            defaultTextEncodingName = "utf-8"
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            setSupportZoom(true) //支持缩放
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // 开启 DOM storage API 功能
            domStorageEnabled = true
            loadsImagesAutomatically = true //支持自动加载图片
            mediaPlaybackRequiresUserGesture = false
        }


    }

    override fun start() {
        webview.loadUrl("https://backstage.vendor.example/static/79/pbapp121110217.html")
    }
}
