/*
 * Starts a trip with a blocking POST on the IO dispatcher and reduces the JSON reply to a "code ·
 * name" label. A 401 reply and any other non-2xx status are thrown as IOException, each with its
 * own message.
 */
package br.com.cyrivio.data.remote

import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Inicia a viagem para a operação informada (POST /transporte/viagem).
// Retorna "código · nome" da linha devolvida pelo servidor.
internal suspend fun ApiClient.iniciarViagem(deviceId: String, codigo: String, prefixo: String): String = withContext(Dispatchers.IO) {
    // The operation code is trimmed and upper-cased, so " ab12 " is sent as "AB12". The prefix is
    // only trimmed.
    val corpo = mapOf(
        "deviceId" to deviceId,
        "codigoOperacao" to codigo.trim().uppercase(),
        "prefixo" to prefixo.trim()
    )
    val req = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/transporte/viagem")
        .header("User-Agent", "CyriVio/0.9.7 (contato: contato@mail.example)")
        .post(gson.toJson(corpo).toRequestBody(ApiClient.JSON))
        .build()
    http.newCall(req).execute().use { resp ->
        if (resp.code == 401) throw IOException("Código de operação inválido")
        if (!resp.isSuccessful) throw IOException("Falha ao iniciar: HTTP ${resp.code}")
        // An absent body parses as {}. A missing "linha" object then leaves both parts empty, and
        // the result is " · ".
        val linha = JsonParser.parseString(resp.body?.string() ?: "{}")
            .asJsonObject.getAsJsonObject("linha")
        val cod = linha?.get("codigo")?.asString ?: ""
        val nome = linha?.get("nome")?.asString ?: ""
        "$cod · $nome"
    }
}
