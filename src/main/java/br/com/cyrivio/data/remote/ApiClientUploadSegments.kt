/*
 * Uploads road segments as one JSON batch to the segments endpoint and returns the count the
 * server reports as accepted. A 404 or 405 reply raises ServerSemSegmentosException instead of a
 * plain IOException, which lets callers tell a server without this endpoint apart from an ordinary
 * failure.
 */
package br.com.cyrivio.data.remote

import br.com.cyrivio.sync.SegmentBuilder
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.uploadSegments(deviceId: String, segments: List<SegmentBuilder.Segment>): Int =
    withContext(Dispatchers.IO) {
        val payloadMap = mapOf(
            "deviceId" to deviceId,
            "appVersion" to ApiClient.APP_VERSION,
            "segments" to segments.map { segment ->
                mapOf(
                    "score" to segment.score,
                    "confidence" to segment.confidence,
                    "tsStart" to segment.tsStart,
                    "tsEnd" to segment.tsEnd,
                    "readings" to segment.readings,
                    "speedMs" to segment.speedMs,
                    "points" to segment.points.map { point -> listOf(point.first, point.second) }
                )
            }
        )
        val body = gson.toJson(payloadMap).toRequestBody(ApiClient.JSON)
        val request = Request.Builder()
            .url("${ApiClient.BASE_URL}/api/v1/segments")
            .header("User-Agent", "CyriVio/0.9.7 (contato: contato@servidor.example)")
            .post(body).build()
        http.newCall(request).execute().use { response ->
            if (response.code == 404 || response.code == 405) {
                throw ServerSemSegmentosException()
            }
            if (!response.isSuccessful) throw IOException("Upload de segmentos falhou: HTTP ${response.code}")
            val responseBody = response.body?.string() ?: "{}"
            // An empty body counts as "{}", which gives 0 when "accepted" is absent.
            JsonParser.parseString(responseBody).asJsonObject.get("accepted")?.asInt ?: 0
        }
    }
