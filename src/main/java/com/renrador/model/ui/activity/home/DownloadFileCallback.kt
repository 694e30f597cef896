/*
 * Reacts to the stages of a file download for Home3Fragment. It logs the start and shows a toast
 * on failure. On completion it shows a success toast, logs the saved file's size in bytes, decodes
 * the file into a bitmap, inserts that bitmap into the image media store and broadcasts a scan
 * request for the file.
 */
package com.renrador.model.ui.activity.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import cn.finalteam.okhttpfinal.FileDownloadCallback

import com.renrador.model.utils.toast
import com.wudao.supersend.utils.Logger

import java.io.File

class DownloadFileCallback(val fragment: Home3Fragment, val saveFile: File) : FileDownloadCallback() {

    override fun onDone() {
        super.onDone()
        fragment.toast("下载成功")
        Logger.d("Download","下载成功 ${saveFile.length()}")
        //把图片插入系统相册
        MediaStore.Images.Media.insertImage(fragment.context?.contentResolver,
            BitmapFactory.decodeFile(saveFile.getAbsolutePath()), saveFile.name, null)
        // This scan request is for the saved file's own path, separate from the bitmap copy
        // inserted above, so the original file is indexed as well.
        val intent =  Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(saveFile)
        intent.data = uri
        fragment.context?.sendBroadcast(intent)


    }

    override fun onProgress(progress: Int, networkSpeed: Long) {

        super.onProgress(progress, networkSpeed)
    }

    override fun onStart() {
        super.onStart()
        Logger.d("Download","开始下载")

    }


    override fun onFailure() {
        super.onFailure()
        fragment.toast("下载失败")
        Logger.d("Download","下载失败")
    }
}
