/*
 * Posts one bus position sample with its speed on the IO dispatcher. Status 409 comes back as
 * false instead of being thrown, other non-2xx statuses raise IOException, and any 2xx returns
 * true.
 */
package br.com.cyrivio.data.remote

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Envia um ponto de posição do ônibus em viagem ([POST /api/v1/transporte/posicao]).
 * Retorna true se aceito; false em 409.
 */
internal suspend fun ApiClient.enviarPosicaoOnibus(
    deviceId: String,
    lat: Double,
    lon: Double,
    speedMs: Float,
): Boolean = withContext(Dispatchers.IO) {
    // The Float speedMs is written as a plain number beside the Double coordinates.
    val json = gson.toJson(mapOf("deviceId" to deviceId, "lat" to lat, "lon" to lon, "speedMs" to speedMs))
    val request = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/transporte/posicao")
        .header("User-Agent", "CyriVio/0.9.7 (contato: suporte@mail.example)")
        .post(json.toRequestBody(ApiClient.JSON))
        .build()
    // The 409 test must come before isSuccessful, which is false for 409, or the caller would get
    // an exception instead of false.
    http.newCall(request).execute().use { resp ->
        if (resp.code == 409) return@withContext false
        if (!resp.isSuccessful) throw IOException("Falha no envio: HTTP ${resp.code}")
        true
    }
}
