/*
 * Sends one pothole photo to the server as a raw JPEG POST body, with device, position, time and
 * origin passed as query parameters. It returns nothing and reports a non-2xx reply only by
 * throwing IOException.
 */
package br.com.cyrivio.data.remote

import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.uploadPothole(
    deviceId: String, lat: Double, lon: Double, ts: Long, origem: String, jpegBytes: ByteArray
) {
    withContext(Dispatchers.IO) {
        // Only deviceId and origem are URL-encoded; lat, lon and ts go into the URL in their
        // default Kotlin toString form.
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        val url = "${ApiClient.BASE_URL}/api/v1/potholes?deviceId=${enc(deviceId)}&lat=$lat&lon=$lon&ts=$ts&origem=${enc(origem)}"
        val body = jpegBytes.toRequestBody("image/jpeg".toMediaType())
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "CyriVio/0.9.7 (contato: contato@servidor.example)")
            .post(body)
            .build()
        http.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("upload de foto falhou: HTTP ${resp.code}")
        }
    }
}
