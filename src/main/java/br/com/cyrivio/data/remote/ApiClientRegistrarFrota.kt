/*
 * Registers this device's phone in the fleet with a blocking POST on the IO dispatcher and maps
 * the JSON reply into a FrotaRegistro. Non-2xx replies are thrown as IOException.
 */
package br.com.cyrivio.data.remote

import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Registra o telefone (só os dígitos) deste aparelho na frota. 404 quando o
// telefone não foi cadastrado pela secretaria.
internal suspend fun ApiClient.registrarFrota(telefone: String, deviceId: String): FrotaRegistro = withContext(Dispatchers.IO) {
    // Only digits are kept, so "(11) 98765-4321" is sent as "11987654321".
    val corpo = mapOf("telefone" to telefone.filter { it.isDigit() }, "deviceId" to deviceId)
    val req = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/frota/registrar")
        .header("User-Agent", "CyriVio/0.9.7 (contato: contato@mail.example)")
        .post(gson.toJson(corpo).toRequestBody(ApiClient.JSON))
        .build()
    // 404 is checked first so that an unregistered phone gets its own message. Every other non-2xx
    // code falls through to the generic one.
    http.newCall(req).execute().use { resp ->
        if (resp.code == 404) throw IOException("Telefone não cadastrado pela secretaria")
        if (!resp.isSuccessful) throw IOException("Falha ao registrar: HTTP ${resp.code}")
        val obj = JsonParser.parseString(resp.body?.string() ?: "{}").asJsonObject
        // Each missing field gets a default. tipo falls back to "viatura" and rotulo to "Veículo";
        // prefixo and municipio fall back to empty.
        FrotaRegistro(
            tipo = obj.get("tipo")?.asString ?: "viatura",
            prefixo = obj.get("prefixo")?.asString ?: "",
            municipio = obj.get("municipio")?.asString ?: "",
            rotulo = obj.get("rotulo")?.asString ?: "Veículo"
        )
    }
}
