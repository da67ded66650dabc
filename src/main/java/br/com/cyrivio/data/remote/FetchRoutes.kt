/*
 * Asks the configured OSRM server for driving routes between two points and turns up to three of
 * them into RouteResult values with lat/lon point lists, distance and duration. The request runs
 * on the IO dispatcher. An HTTP failure throws IOException, while a null body or any code other
 * than Ok yields an empty list.
 */
package br.com.cyrivio.data.remote

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Busca até 3 rotas alternativas no OSRM público. */
internal suspend fun ApiClient.fetchRoutes(
    fromLon: Double, fromLat: Double, toLon: Double, toLat: Double,
): List<RouteResult> = withContext(Dispatchers.IO) {
    // Each point goes longitude first, as OSRM expects, e.g. -46.63,-23.55;-46.70,-23.60.
    // overview=full asks for the whole geometry, and geojson returns it as a coordinate array.
    val url = "${ApiClient.OSRM_URL}/route/v1/driving/" +
        "$fromLon,$fromLat;$toLon,$toLat?overview=full&geometries=geojson&alternatives=true"
    val request = Request.Builder().url(url)
        .header("User-Agent", "CyriVio/0.9.7 (contato: suporte@mail.example)").build()
    http.newCall(request).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("OSRM falhou: HTTP ${resp.code}")
        // A missing body is treated as no route, not as an error.
        val body = resp.body?.string() ?: return@withContext emptyList()
        val root = JsonParser.parseString(body).asJsonObject
        // OSRM reports problems such as no route found in the code field, so a missing code or any
        // value other than Ok returns no routes.
        if (root.get("code")?.asString != "Ok") return@withContext emptyList()
        val arr = root.getAsJsonArray("routes")
        // take(3) caps the result even if the server sends more alternatives. The first entry is
        // the server's main route.
        arr.take(3).map { el ->
            val r: JsonObject = el.asJsonObject
            val coords = r.getAsJsonObject("geometry").getAsJsonArray("coordinates")
                .map { pair -> pair.asJsonArray.let { c -> c[1].asDouble to c[0].asDouble } } // [lon,lat] -> lat,lon
            // Distance and duration pass through unchanged. OSRM gives them in meters and seconds.
            RouteResult(coords, r.get("distance").asDouble, r.get("duration").asDouble)
        }
    }
}
