/*
 * Posts coordinate pairs to the route-quality endpoint on the IO dispatcher. It returns the
 * reply's "scores" array as nullable ints in the server's order.
 */
package br.com.cyrivio.data.remote

import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Nota de qualidade para cada ponto, na mesma ordem; null quando o servidor
// não devolve nota para aquele ponto.
internal suspend fun ApiClient.routeQuality(points: List<Pair<Double, Double>>): List<Int?> = withContext(Dispatchers.IO) {
    // Each pair becomes a two-element JSON array, so (-23.5, -46.6) is sent as [-23.5,-46.6].
    val corpo = mapOf("points" to points.map { listOf(it.first, it.second) })
    val req = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/route-quality")
        .header("User-Agent", "CyriVio/0.9.7 (contato: contato@mail.example)")
        .post(gson.toJson(corpo).toRequestBody(ApiClient.JSON))
        .build()
    http.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("route-quality falhou: HTTP ${resp.code}")
        // If "scores" is absent, including when an empty body is parsed as {}, the !! throws
        // NullPointerException.
        val arr = JsonParser.parseString(resp.body?.string() ?: "{}").asJsonObject
            .getAsJsonArray("scores")!!
        // JSON null elements map to null. Every other element is read with asInt.
        arr.map { el -> if (el.isJsonNull) null else el.asInt }
    }
}
