/*
 * Shows the privacy policy in a WebView under a white toolbar with a black back arrow and a black
 * title. initView styles the toolbar and sets up the WebView, and start then chooses which policy
 * page to load. It does this by comparing the app name that DeviceConfig reports against two fixed
 * names. start uses !! on the webview lookup, so the layout returned by layoutId must contain that
 * id.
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

class PrivateActivity : BaseActivity(){

  override  fun layoutId(): Int {


      return R.layout.activity_private
  }

  override  fun initData() {
  }

  override  fun initView() {

      findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
      findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
      findViewById<TextView>(R.id.toolbar_title)?.setText("隐私政策")
      findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
      findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setVisibility(View.VISIBLE)

      // The click call is made directly on the lookup result, with no ?. as above, so the layout
      // must contain this back button or initView throws here.
      findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
          onBackPressed()
      }

      val settings: WebSettings = findViewById<WebView>(R.id.webview).getSettings()
      // JavaScript and DOM storage are on so the policy page can run its scripts. Wide viewport
      // with overview mode fits the page to the screen width. Zoom works by pinch only, since the
      // on-screen zoom controls are hidden.
      settings.setJavaScriptEnabled(true)
      settings.setDomStorageEnabled(true)
      settings.setJavaScriptEnabled(true);

      settings.setUseWideViewPort(true)
      settings.setLoadWithOverviewMode(true)
      settings.setSupportZoom(true)
      settings.setBuiltInZoomControls(true)
      settings.setDisplayZoomControls(false)
      // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
      // goes to the network only otherwise, so an updated page may not appear until the cache is
      // cleared.
      settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
      settings.setAllowFileAccess(true)
      settings.setJavaScriptCanOpenWindowsAutomatically(true)
      settings.setLoadsImagesAutomatically(true)
      settings.setDefaultTextEncodingName("utf-8")
      settings.setJavaScriptCanOpenWindowsAutomatically(true)
      settings.setJavaScriptEnabled(true)
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setDomStorageEnabled(true);
      settings.setLoadsImagesAutomatically(true);
      // Lets audio or video on the page start without a user tap.
      settings.setMediaPlaybackRequiresUserGesture(false);


  }

  override  fun start() {
      // The privacy page depends on which store build of the app is running
      if (DeviceConfig.getAppName(this).equals("麻逗视频")){

          findViewById<WebView>(R.id.webview)!!.loadUrl("https://privacy.example/static/79/pbaidu121110328.html");
      }else if(DeviceConfig.getAppName(this).equals("麻逗豆传媒视频")){

          findViewById<WebView>(R.id.webview)!!.loadUrl("https://privacy.example/static/79/pmi121110389.html");
      }else if(DeviceConfig.getAppName(this)!=null){

          // Any other non-null name gets this third page. If getAppName returns null, no branch
          // matches, nothing is loaded and the WebView stays blank.
          findViewById<WebView>(R.id.webview)!!.loadUrl("https://privacy.example/static/79/phuawei121110234.html");
      }
  }
}
