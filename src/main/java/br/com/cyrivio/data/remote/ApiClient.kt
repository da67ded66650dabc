/*
 * Wraps the server's HTTP endpoints for suspend callers. Each method builds an OkHttp request
 * against BASE_URL, runs it as a blocking call on Dispatchers.IO, and turns the JSON reply into a
 * count or a result object. Both upload methods wrap caller-serialized items with device, vehicle
 * and APP_VERSION, then return the accepted count the server reports. The account methods add a
 * Bearer token and map HTTP 401 to SessaoExpiradaException. All calls share one http client and
 * the companion constants, whose hosts are fixed when the class is first loaded.
 */
package br.com.cyrivio.data.remote

import com.google.gson.JsonParser
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class ApiClient @Inject constructor() {

    /**
     * One client per singleton, so every request here shares its connection pool; connecting may
     * take 15 s and each read 30 s before an IOException.
     */
    internal val http = okhttp3.OkHttpClient.Builder()
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    internal val gson = com.google.gson.Gson()

    // ── Detecção de asfalto — UPLOAD ──

    /** Envia amostras rotuladas (/api/v1/pavimento-campo). Devolve "aceitas". */
    suspend fun uploadPavimento(
        deviceId: String,
        veiculo: String,
        linhasJson: List<String>,  // cada item já é um objeto JSON serializado
    ): Int = withContext(Dispatchers.IO) {
        // The three strings go through gson.toJson, which quotes and escapes them, while each
        // linhasJson item is pasted verbatim between commas, so each must already be valid JSON.
        // For example, items {"a":1} and {"a":2} give "leituras":[{"a":1},{"a":2}], and an empty
        // list gives [].
        val json = """{"deviceId":${gson.toJson(deviceId)},"veiculo":${gson.toJson(veiculo)},"appVersion":${gson.toJson(APP_VERSION)},"leituras":[${linhasJson.joinToString(",")}]}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/pavimento-campo")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        // use closes the response on every path, including the IOException thrown for a non-2xx
        // status.
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio de pavimento falhou: HTTP ${resp.code}")
            val txt = resp.body?.string() ?: "{}"
            // A missing body becomes "{}", so a reply without "aceitas" counts as 0 rather than
            // failing.
            JsonParser.parseString(txt).asJsonObject.get("aceitas")?.asInt ?: 0
        }
    }

    // ── Detecção de asfalto — UPLOAD de impactos ──

    /** Envia impactos (/api/v1/impactos). Devolve "aceitos". */
    suspend fun uploadImpactos(
        deviceId: String,
        veiculo: String,
        linhasJson: List<String>,  // cada item já é um objeto JSON serializado
    ): Int = withContext(Dispatchers.IO) {
        // Same assembly as uploadPavimento, except the array key is "impactos" and the count is
        // read from "aceitos".
        val json = """{"deviceId":${gson.toJson(deviceId)},"veiculo":${gson.toJson(veiculo)},"appVersion":${gson.toJson(APP_VERSION)},"impactos":[${linhasJson.joinToString(",")}]}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/impactos")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio de impactos falhou: HTTP ${resp.code}")
            val txt = resp.body?.string() ?: "{}"
            JsonParser.parseString(txt).asJsonObject.get("aceitos")?.asInt ?: 0
        }
    }

    // ── Conta do app (/api/v1/app/*) ────────────────────────────────

    /** Valida sessão + devolve grupos de permissão atuais. 401 → SessaoExpiradaException. */
    suspend fun appEu(token: String): AppSessao = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/app/eu")
            .header("User-Agent", USER_AGENT)
            .header("Authorization", "Bearer $token")
            .build()
        // 401 is checked before the generic status check so callers can tell an expired session
        // apart from other failures.
        http.newCall(req).execute().use { resp ->
            if (resp.code == 401) throw SessaoExpiradaException()
            val body = resp.body?.string() ?: "{}"
            if (!resp.isSuccessful) throw IOException("Falha: HTTP ${resp.code}")
            val o = JsonParser.parseString(body).asJsonObject
            // Missing text fields become "" and a missing "permissoes" array becomes an empty
            // list, so a sparse reply still yields a session that keeps the token passed in.
            AppSessao(
                token      = token,
                nome       = o.get("nome")?.asString ?: "",
                email      = o.get("email")?.asString ?: "",
                telefone   = o.get("telefone")?.asString ?: "",
                permissoes = o.getAsJsonArray("permissoes")?.map { it.asString } ?: emptyList(),
            )
        }
    }

    /** Inicia o mapeamento de um veículo vinculado ao aparelho. Devolve o registro criado. */
    suspend fun appIniciarMapeamento(
        token: String, tipo: String, deviceId: String,
    ): FrotaRegistro = withContext(Dispatchers.IO) {
        val json = gson.toJson(mapOf("tipo" to tipo, "deviceId" to deviceId))
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/app/mapeamento/iniciar")
            .header("User-Agent", USER_AGENT)
            .header("Authorization", "Bearer $token")
            .post(json.toRequestBody(JSON))
            .build()
        // The body is read once, before the status checks, because the error path below needs it
        // for the "detail" message.
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: "{}"
            if (resp.code == 401) throw SessaoExpiradaException()
            if (!resp.isSuccessful) throw IOException(_detalhe(body, "Falha ao iniciar: HTTP ${resp.code}"))
            val o = JsonParser.parseString(body).asJsonObject
            // When a field is absent, tipo falls back to the requested value and rotulo to
            // "Veículo".
            FrotaRegistro(
                tipo      = o.get("tipo")?.asString ?: tipo,
                prefixo   = o.get("prefixo")?.asString ?: "",
                municipio = o.get("municipio")?.asString ?: "",
                rotulo    = o.get("rotulo")?.asString ?: "Veículo",
            )
        }
    }

    /** Extrai "detail" do corpo JSON, com fallback legível. */
    internal fun _detalhe(body: String, padrao: String): String =
        try {
            // Any failure, such as non-JSON text, a non-object body, or a "detail" that is null or
            // not a string, returns padrao. For example, {"detail":"x"} gives "x", while an HTML
            // error page gives padrao.
            JsonParser.parseString(body).asJsonObject.get("detail")?.asString ?: padrao
        } catch (_: Exception) { padrao }

    companion object {
        /**
         * Hosts read once from the JVM properties cyrivio.server, cyrivio.nominatim and
         * cyrivio.osrm, so a run can point every call at another machine.
         */
        val BASE_URL: String = System.getProperty("cyrivio.server", "https://servidor.example")
        /** Versão informada nos envios ao servidor. */
        const val APP_VERSION = "0.9.7"
        internal val NOMINATIM_URL: String = System.getProperty("cyrivio.nominatim", "https://nominatim.openstreetmap.org")
        internal val OSRM_URL: String = System.getProperty("cyrivio.osrm", "https://router.project-osrm.org")
        /**
         * Sent on every request in this class, so the server sees the same version that the upload
         * bodies report.
         */
        private const val USER_AGENT = "CyriVio/$APP_VERSION (contato: contato@servidor.example)"
        internal val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
