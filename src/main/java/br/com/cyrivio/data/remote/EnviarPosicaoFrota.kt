/*
 * Posts one fleet-map position for a device on the IO dispatcher and reports whether the server
 * took it. A 404 counts as a normal outcome rather than an error, so callers see three results:
 * true, false, or an IOException for any other failure.
 */
package br.com.cyrivio.data.remote

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Envia a posição do dispositivo para o mapa da frota.
 * Retorna true se aceito; false em 404.
 */
internal suspend fun ApiClient.enviarPosicaoFrota(
    deviceId: String,
    lat: Double,
    lon: Double,
): Boolean = withContext(Dispatchers.IO) {
    // Gson writes lat and lon as plain JSON numbers, e.g.
    // {"deviceId":"abc","lat":-23.5,"lon":-46.6}.
    val json = gson.toJson(mapOf("deviceId" to deviceId, "lat" to lat, "lon" to lon))
    val request = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/frota/posicao")
        .header("User-Agent", "CyriVio/0.9.7 (contato: suporte@mail.example)")
        .post(json.toRequestBody(ApiClient.JSON))
        .build()
    // The 404 test must come before isSuccessful, or a 404 would fall into the exception branch.
    http.newCall(request).execute().use { resp ->
        if (resp.code == 404) return@withContext false
        if (!resp.isSuccessful) throw IOException("Falha no envio: HTTP ${resp.code}")
        // Any 2xx status reaches here, 204 included, and counts as accepted.
        true
    }
}
