// Stand-in for an OkHttp-based HTTP helper library: its file download entry point, done with OkHttp.
package cn.finalteam.okhttpfinal

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object HttpRequest {

    /**
     * This stub builds its own client with fixed 15-second connect and 30-second read timeouts and
     * needs no setup, whereas okhttpfinal takes its client and timeout from the configuration
     * given to OkHttpFinal's init.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * GETs [url] on OkHttp's own thread and writes the body into [file], creating its parent
     * folders. A network error, a non-2xx answer or a write error deletes the partial file and
     * ends in onFailure.
     */
    @JvmStatic
    fun download(url: String?, file: File, callback: FileDownloadCallback?) {
        post { callback?.onStart() }
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            post { callback?.onFailure() }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                post { callback?.onFailure() }
            }

            override fun onResponse(call: Call, response: Response) {
                val ok = try {
                    response.use { save(it, file, callback) }
                } catch (e: IOException) {
                    false
                }
                if (ok) {
                    post { callback?.onDone() }
                } else {
                    file.delete()
                    post { callback?.onFailure() }
                }
            }
        })
    }

    private fun save(response: Response, file: File, callback: FileDownloadCallback?): Boolean {
        val body = response.body()
        if (!response.isSuccessful || body == null) return false
        file.parentFile?.mkdirs()
        val total = body.contentLength()
        val start = System.currentTimeMillis()
        var read = 0L
        var lastProgress = -1
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    read += n
                    val progress = if (total > 0) (read * 100 / total).toInt() else 0
                    if (progress != lastProgress) {
                        lastProgress = progress
                        val elapsed = (System.currentTimeMillis() - start).coerceAtLeast(1)
                        val speed = read * 1000 / elapsed
                        post { callback?.onProgress(progress, speed) }
                    }
                }
            }
        }
        return true
    }

    private fun post(action: () -> Unit) {
        mainHandler.post(action)
    }
}
