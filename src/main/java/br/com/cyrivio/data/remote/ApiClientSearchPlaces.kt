/*
 * Searches Nominatim on the IO dispatcher and turns its JSON array into PlaceResult items. The URL
 * limits results to Brazil, six items and pt-BR names, and unusable entries are dropped while
 * parsing.
 */
package br.com.cyrivio.data.remote

import com.google.gson.JsonParser
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

// Busca de endereço via OSM Nominatim, restrita ao Brasil (até 6 resultados).
// Itens sem nome ou sem coordenadas válidas são descartados.
internal suspend fun ApiClient.searchPlaces(query: String): List<PlaceResult> = withContext(Dispatchers.IO) {
    // Spaces become "+" and accents are escaped, so "São Paulo" becomes "S%C3%A3o+Paulo".
    val encoded = URLEncoder.encode(query, "UTF-8")
    val url = "${ApiClient.NOMINATIM_URL}/search?format=jsonv2&countrycodes=br&limit=6&accept-language=pt-BR&q=$encoded"
    val req = Request.Builder()
        .url(url)
        .header("User-Agent", "CyriVio/0.9.7 (contato: contato@mail.example)")
        .build()
    http.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("Nominatim falhou: HTTP ${resp.code}")
        // An absent body falls back to "[]", which yields an empty list.
        val arr = JsonParser.parseString(resp.body?.string() ?: "[]").asJsonArray
        buildList {
            arr.forEach { el ->
                val o = el.asJsonObject
                val nome = o.get("display_name")?.asString ?: return@forEach
                // lat and lon arrive as strings. If either does not parse as a double, or
                // display_name is missing, that entry is skipped.
                val lat = o.get("lat")?.asString?.toDoubleOrNull() ?: return@forEach
                val lon = o.get("lon")?.asString?.toDoubleOrNull() ?: return@forEach
                add(PlaceResult(nome, lat, lon))
            }
        }
    }
}
