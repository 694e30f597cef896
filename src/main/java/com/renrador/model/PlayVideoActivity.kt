/*
 * Plays one video in a VideoView with the platform media controls. BaseActivity's onCreate runs
 * initData, which reads the URL, then initView, which attaches the controls and the source, then
 * start, which begins playback. onDestroy stops playback before the base class closes this
 * activity's loading dialog.
 */
package com.renrador.model

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView

import com.renrador.model.base.BaseActivity
import com.renrador.model.utils.isNotNull

/**
 * Plays the "url" extra; without one the screen stays empty.
 */
class PlayVideoActivity : BaseActivity() {
    private var url: String? = null

    override fun layoutId() = R.layout.activity_play_video

    override fun initData() {
        url = intent.getStringExtra("url")
    }

    override fun initView() {
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setMediaController(MediaController(this))
        if (url.isNotNull()) {
            videoView.setVideoURI(Uri.parse(url))
        }
    }

    override fun start() {
        if (url.isNotNull()) {
            findViewById<VideoView>(R.id.videoView).start()
        }
    }

    override fun onDestroy() {
        findViewById<VideoView>(R.id.videoView)?.stopPlayback()
        super.onDestroy()
    }
}
