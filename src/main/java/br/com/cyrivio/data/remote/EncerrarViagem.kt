/*
 * Sends a POST that asks the server to end the trip for one device, running the blocking OkHttp
 * call on the IO dispatcher so it can be called from any coroutine.
 */
package br.com.cyrivio.data.remote

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Pede ao servidor o encerramento da viagem deste dispositivo. */
internal suspend fun ApiClient.encerrarViagem(deviceId: String) = withContext(Dispatchers.IO) {
    // The body is always deviceId plus a fixed encerrar flag of true, so callers cannot send any
    // other value for it.
    val json = gson.toJson(mapOf("deviceId" to deviceId, "encerrar" to true))
    val request = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/transporte/viagem")
        .header("User-Agent", "CyriVio/0.9.7 (contato: suporte@mail.example)")
        .post(json.toRequestBody(ApiClient.JSON))
        .build()
    // use closes the response even when the check throws; a non-2xx status becomes an IOException,
    // and success returns Unit without reading the body.
    http.newCall(request).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("Falha ao encerrar: HTTP ${resp.code}")
    }
}
