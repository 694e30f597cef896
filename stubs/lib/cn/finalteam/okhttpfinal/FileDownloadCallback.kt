// Stand-in for an OkHttp-based HTTP helper library: its file download callback.
package cn.finalteam.okhttpfinal

/**
 * Told about one [HttpRequest.download], always on the main thread: [onStart] first, then
 * [onProgress] while the body is read, then either [onDone] or [onFailure].
 */
open class FileDownloadCallback {

    open fun onStart() {
    }

    /** [progress] is 0..100 (0 while the size is unknown), [networkSpeed] bytes per second. */
    open fun onProgress(progress: Int, networkSpeed: Long) {
    }

    open fun onDone() {
    }

    open fun onFailure() {
    }
}
