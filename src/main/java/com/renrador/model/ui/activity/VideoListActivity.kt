/*
 * Shows the user's video list in a pull-to-refresh list and lets them save, rename or delete each
 * video through a small floating menu placed at the tapped item. The intent's "type" and "release"
 * extras choose the title, the adapter's publish mode and the list the server returns. requestData
 * fetches the list and replaces the adapter contents in full. After each rename or delete
 * succeeds, requestData runs again so the list matches the server. Downloads run on a worker
 * thread through DownloadRunnable, and the finished file is announced to the media scanner.
 */
package com.renrador.model.ui.activity

import android.graphics.BitmapFactory
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.finalteam.okhttpfinal.FileDownloadCallback
import cn.finalteam.okhttpfinal.HttpRequest

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.base.BaseApplication
import com.renrador.model.bean.VideoListResponse
import com.renrador.model.constant.ApiConfig
import com.renrador.model.ui.adapter.VideoListAdapter
import com.renrador.model.utils.DensityUtil
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.isNotNull
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog
import com.yhao.floatwindow.FloatWindow

import java.io.File

import kotlinx.android.synthetic.main.activity_video_list.*

import org.json.JSONObject

class VideoListActivity : BaseActivity() {

    /**
     * Becomes true when the screen opens with type "3", or with release "1" and no type. The same
     * value is copied to the adapter.
     */
    private var isPublish = false
    private val mList: MutableList<VideoListResponse.DataBean> = ArrayList()
    private var type = ""
    private var release = ""
    private val mAdapter = VideoListAdapter()
    /**
     * Holds the tag of the floating menu shown last, so clearDialog knows which one to destroy. It
     * is empty until the first menu opens.
     */
    private var lastTag = ""

    override fun initData() {
        type = intent.getStringExtra("type") ?: ""
        release = intent.getStringExtra("release") ?: ""

        // Example: release "1" with type "" turns publish mode on, but release "1" with type "-1"
        // leaves it off.
        if (release == "1" && type == "") {
            isPublish = true
            mAdapter.isPublish = isPublish
        }

        if (type == "3") {
            isPublish = true
            mAdapter.isPublish = isPublish
        }

        requestData()
    }

    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", type)
        json.put("release", release)
        // A copy of the request is logged with the token replaced by "***", so the real token is
        // not written to the log.
        Logger.d("test", "获取视频 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVideoListByToken, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取视频 data:$data")
                val result = Gson().fromJson(data.toString(), VideoListResponse::class.java)
                // The list is cleared and refilled from the response each time, so a refresh or
                // load-more never appends. A null data field leaves the list empty.
                mList.clear()
                result.data?.run {
                    mList.addAll(result.data)
                }
                mAdapter.setList(mList)
                mAdapter?.notifyDataSetChanged()
                // Both indicators are reset on success and on error, because either gesture can
                // start this request.
                swipeToLoadLayout?.isLoadingMore = false
                swipeToLoadLayout?.isRefreshing = false
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取视频 meg:$meg")
                swipeToLoadLayout?.isLoadingMore = false
                swipeToLoadLayout?.isRefreshing = false
            }
        })
    }

    override fun initView() {
        if (type == "3") {
            setTop("视频管理")
        } else if (type == "-1") {
            setTop("回收站")
        }
        swipe_target.layoutManager = LinearLayoutManager(this)
        swipe_target.adapter = mAdapter
        //重命名 保存 删除点击事件
        mAdapter.setOnItemClickListener(object : VideoListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, pos: Int, view: View) {
                clearDialog()
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                Log.d("location", "x:" + location[0] + " y: " + location[1])
                // Adapter rows are groups: position picks the group and pos picks the video inside
                // its list.
                val data = mAdapter.data[position].list[pos]
                showDialogs(location, data)
            }
        })
        mAdapter.setOnLayoutListener(object : VideoListAdapter.OnLayoutListener {
            override fun onItemClick(position: Int, pos: Int, view: View) {
                clearDialog()
                // This listener deletes the tapped video at once, without opening the floating
                // menu.
                requestDelete(mAdapter.data[position].list[pos].id)
            }
        })
        mAdapter.setOnDListener(object : VideoListAdapter.OnDClickListener {
            override fun onItemClick() {
                clearDialog()
            }
        })
        swipeToLoadLayout.setOnRefreshListener {
            requestData()
            clearDialog()
        }
        // Load-more calls the same full reload as refresh, so no paging takes place.
        swipeToLoadLayout.setOnLoadMoreListener {
            requestData()
            clearDialog()
        }
    }

    private fun showDialogs(location: IntArray, bean: VideoListResponse.DataBean.ListBean?) {
        // The menu key comes from the item's on-screen y coordinate. Example: an item at y 640
        // gets the key "dialog640".
        val floatWindowKey = "dialog" + location[1]
        val view = LayoutInflater.from(this).inflate(R.layout.layout_view_dialog, null)
        // A window is built only when none exists under this key. When one exists, it is shown
        // again as it is.
        if (FloatWindow.get(floatWindowKey) == null) {
            FloatWindow.with(BaseApplication.mContext)
                    .setView(view)
                    .setWidth(DensityUtil.dip2px(BaseApplication.mContext, 110))
                    .setHeight(DensityUtil.dip2px(BaseApplication.mContext, 122))
                    .setX(location[0])
                    .setY(location[1])
                    .setDesktopShow(false)
                    .setTag(floatWindowKey)
                    .setMoveType(1)
                    .build()
        }
        FloatWindow.get(floatWindowKey).show()
        // Recording the tag here lets the next tap, refresh or action close this menu.
        lastTag = floatWindowKey
        view.findViewById<TextView>(R.id.tvSave).click {
            // Save downloads the video's long_link and names the file after its title.
            requestDownload(bean!!.long_link, true, bean!!.title)
            clearDialog()
        }
        view.findViewById<TextView>(R.id.tvDelete).click {
            requestDelete(bean!!.id)
            clearDialog()
        }
        view.findViewById<TextView>(R.id.tvRename).click {
            clearDialog()
            ActionConfirmEditTextDialog(this@VideoListActivity)
                    .setTitle("重命名")
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .setOnClickListener(object : ActionConfirmEditTextDialog.OnClickListener {
                        override fun onClick(etContent: EditText) {
                            val content = etContent.text.toString()
                            // Surrounding spaces are trimmed from the new title before it is sent
                            // with the video id.
                            requestRename(content.trim(), bean!!.id)
                        }
                    })
                    .show();
        }
    }

    /**
     * Destroys only the menu named by lastTag. Any exception from FloatWindow, such as an already
     * destroyed tag, is caught and ignored.
     */
    fun clearDialog() {
        try {
            if (isNotNull(lastTag)) {
                FloatWindow.destroy(lastTag)
            }
        } catch (e: Exception) {
        }

    }

    //重命名
    private fun requestRename(content: String, i: Int) {
        val json = JSONObject()
        json.put("file_id", i)
        json.put("title", content)
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "重命名 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestRename, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "重命名 data:$data")
                toast("重命名成功")
                // The list is reloaded so the new title appears.
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "重命名 meg:$meg")
            }
        })
    }

    /**
     * 下载视频
     */
    private fun requestDownload(url: String?, isOP: Boolean, title: String) {
        // Returns at once for a null or empty url, so no thread is started.
        if (!isNotNull(url)) return
        try {

            Logger.d("Download", "requestDownload")
            //下载
            if (isNotNull(url)) {
                val downloadRunnable = DownloadRunnable(url!!, isOP, title)
                // The download is started from a new thread, so this method returns without
                // waiting for it.
                Thread(downloadRunnable).start()
            }
        } catch (e: Exception) {
            Logger.e("error", "e:" + e)
        }

    }

    //发布
    private fun requestPublish(i: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("release", "1")
        json.put("file_id", i)
        Logger.d("test", "发布 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPublishVideo, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "发布 data:$data")
                toast("发布成功")
                // After publishing succeeds, the list is reloaded to show the new state.
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "发布 meg:$meg")
            }
        })
    }

    //删除
    private fun requestDelete(i: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("file_id", i)
        Logger.d("test", "删除 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPublishVideo, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "删除 data:$data")
                toast("删除成功")
                // The list is reloaded so the deleted video disappears from it.
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "发布 meg:$meg")
            }
        })
    }


    override fun layoutId() = R.layout.activity_video_list

    override fun start() {
    }


    internal inner class DownloadRunnable(private var url: String, private var isOPen: Boolean, title: String) : Runnable {
        private var fileName: String//下载文件名

        init {
            // The timestamp keeps repeated saves of the same title apart. Example: the title
            // "trip" saved at 1700000000000 becomes "trip1700000000000video.mp4".
            fileName = title + System.currentTimeMillis() + "video.mp4"
        }

        override fun run() {
            // Files go to the "screenrecoder" folder in the public external storage root.
            val baseDir = Environment.getExternalStoragePublicDirectory("screenrecoder")
            val absolutePath = baseDir.absolutePath
            val str = "$absolutePath/$fileName"
            val file = File(str)
            // Stops when the resolved path lies outside that folder. Example: the title "../a"
            // resolves to a file beside the folder, so nothing is downloaded.
            if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                Logger.d("Download", "下载失败")
                return
            }
            HttpRequest.download(url, file, object : FileDownloadCallback() {

                override fun onStart() {
                    super.onStart()
                    Logger.d("Download", "开始下载")
                }

                override fun onProgress(progress: Int, networkSpeed: Long) {
                    super.onProgress(progress, networkSpeed)
                }

                override fun onDone() {
                    super.onDone()
                    toast("下载成功")
                    Logger.d("Download", "下载成功 " + file.length())
                    // 把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(contentResolver, BitmapFactory.decodeFile(file.absolutePath), file.name, null)
                    // The file's URI is broadcast to the media scanner so other apps can see the
                    // new file.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(file)
                    intent.data = uri
                    sendBroadcast(intent)
                }

                // On failure only a toast and a log line appear. A partial file, if any was
                // written, is not removed here.
                override fun onFailure() {
                    super.onFailure()
                    toast("下载失败")
                    Logger.d("Download", "下载失败")

                }
            })
        }
    }
}
