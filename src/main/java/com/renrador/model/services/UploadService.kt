/*
 * Uploads a video file in the background. Callers start the service through the companion helper,
 * which passes the file as a serializable extra. The worker thread hands the file to the shared
 * HTTP helper with a callback. On success, the callback parses the JSON into a response object and
 * shows its result as a toast.
 */
package com.renrador.model.services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.renrador.model.bean.UploadVideoResponse
import com.renrador.model.constant.ApiConfig
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.toast
import com.google.gson.Gson
import com.wudao.supersend.utils.Logger

import java.io.File

import org.json.JSONObject

/**
 * @name UploadService
 */
class UploadService : IntentService("UploadService") {
    override fun onHandleIntent(intent: Intent?) {
        if (null == intent) return
        // The cast expects the extra to hold a File, so a missing or different extra makes it
        // throw.
        val file = intent.getSerializableExtra("file") as File
        executeUpload(file)
    }

    /**
     * 上传视频，结果以 toast 提示。
     *  */
    private fun executeUpload(filePath: File) {
        // Built empty and used only in the log line below.
        val requestJson = JSONObject()
        Logger.d("test", "上传视频 json:$requestJson")
        OkHttpUtils.instance.uploadFile(ApiConfig.requestUploadVideo,null,filePath,object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(response: JSONObject) {
                Logger.d("test", "处理视频 上传视频 data:$response")
                val uploadVideoResponse: UploadVideoResponse =
                    Gson().fromJson(response.toString(), UploadVideoResponse::class.java)
                this@UploadService.toast(uploadVideoResponse.result)

            }

            // Failures are only logged, so the user sees no message.
            override fun onError(meg: String) {
                Logger.d("test", "上传视频 meg:$meg")
            }

        })
    }

    companion object {
        fun upload(context: Context, file: File) {
            val intent = Intent(context, UploadService::class.java)
            intent.putExtra("file", file)
            context.startService(intent)
        }
    }
}
