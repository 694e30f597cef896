// Stand-in for the app's backend server: a minimal multipart/form-data reader for its upload endpoint.
package com.renrador.model.backend

/** Splits a multipart/form-data body into its parts, keyed by form name. */
object Multipart {

    class Part(val name: String, val filename: String?, val data: ByteArray)

    /** Parts of [body] by name; empty when [contentType] is not multipart or has no boundary. */
    fun parse(contentType: String?, body: ByteArray): Map<String, Part> {
        val boundary = contentType?.split(';')
            ?.map { it.trim() }
            ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substringAfter('=')
            ?.trim('"')
            ?: return emptyMap()
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = LinkedHashMap<String, Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            var from = start + delimiter.size
            // "--" right after a delimiter closes the body.
            if (from + 1 < body.size && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
            from = skipLineEnd(body, from)
            val next = indexOf(body, delimiter, from)
            if (next < 0) break
            // The CRLF before the next delimiter belongs to the delimiter, not to the data.
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
            else if (end >= 1 && body[end - 1] == '\n'.code.toByte()) end -= 1
            readPart(body, from, end)?.let { parts[it.name] = it }
            start = next
        }
        return parts
    }

    private fun readPart(body: ByteArray, from: Int, end: Int): Part? {
        val crlf = indexOf(body, "\r\n\r\n".toByteArray(), from).takeIf { it in from until end }
        val headerEnd: Int
        val dataStart: Int
        if (crlf != null) {
            headerEnd = crlf
            dataStart = crlf + 4
        } else {
            val lf = indexOf(body, "\n\n".toByteArray(), from).takeIf { it in from until end } ?: return null
            headerEnd = lf
            dataStart = lf + 2
        }
        val headers = String(body, from, headerEnd - from, Charsets.UTF_8)
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: return null
        val name = attribute(disposition, "name") ?: return null
        val filename = attribute(disposition, "filename")
        val data = if (dataStart <= end) body.copyOfRange(dataStart, end) else ByteArray(0)
        return Part(name, filename, data)
    }

    /** The value of `key="value"` (or `key=value`) in a header line. */
    private fun attribute(header: String, key: String): String? =
        header.split(';').map { it.trim() }
            .firstOrNull { it.startsWith("$key=", ignoreCase = true) }
            ?.substringAfter('=')
            ?.trim('"')

    private fun skipLineEnd(body: ByteArray, at: Int): Int {
        var i = at
        if (i < body.size && body[i] == '\r'.code.toByte()) i++
        if (i < body.size && body[i] == '\n'.code.toByte()) i++
        return i
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        if (needle.isEmpty()) return from
        var i = from.coerceAtLeast(0)
        outer@ while (i <= haystack.size - needle.size) {
            for (j in needle.indices) {
                if (haystack[i + j] != needle[j]) {
                    i++
                    continue@outer
                }
            }
            return i
        }
        return -1
    }
}
