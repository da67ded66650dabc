/*
 * Turns a batch of comfort readings into one JSON document, POSTs it to the measurements endpoint
 * and returns how many readings the server reports as accepted. A non-2xx reply throws IOException
 * before any body is read.
 */
package br.com.cyrivio.data.remote

import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.uploadReadings(deviceId: String, readings: List<ComfortReadingEntity>): Int =
    withContext(Dispatchers.IO) {
        // Each entity becomes a map with short keys, so the JSON field names are set here rather
        // than by the entity's own property names.
        val payloadMap = mapOf(
            "deviceId" to deviceId,
            "appVersion" to ApiClient.APP_VERSION,
            "readings" to readings.map { entry ->
                mapOf("ts" to entry.timestamp, "lat" to entry.latitude, "lon" to entry.longitude,
                      "speedMs" to entry.speedMs, "score" to entry.comfortScore, "confidence" to entry.confidenceScore)
            }
        )
        val body = gson.toJson(payloadMap).toRequestBody(ApiClient.JSON)
        val request = Request.Builder()
            .url("${ApiClient.BASE_URL}/api/v1/measurements")
            .header("User-Agent", "CyriVio/0.9.7 (contato: contato@servidor.example)")
            .post(body).build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Upload falhou: HTTP ${response.code}")
            val responseBody = response.body?.string() ?: "{}"
            // A missing body is treated as "{}" and a missing "accepted" field gives 0; a body
            // that is not a JSON object makes asJsonObject throw.
            JsonParser.parseString(responseBody).asJsonObject.get("accepted")?.asInt ?: 0
        }
    }
