package br.com.cyrivio.data.remote

import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import br.com.cyrivio.sync.SegmentBuilder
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
     * A single client is kept for the singleton, so connections are pooled across all calls. Reads
     * may take twice as long as connecting.
     */
    private val http = okhttp3.OkHttpClient.Builder()
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    private val gson = com.google.gson.Gson()

    // ── Rede colaborativa (/api/v1/*) ──────────────────────────────────────────

    /** Envia um lote de segmentos agregados (/api/v1/readings). Devolve "accepted". */
    suspend fun uploadSegments(
        deviceId: String,
        segments: List<SegmentBuilder.Segment>,
    ): Int = withContext(Dispatchers.IO) {
        // durationSec is summed over all segments, and an empty list gives 0.
        val totalDurationSec = segments.sumOf { it.durationSec }
        // This counts segments per cemd name, keyed in lowercase. For example, three segments, two
        // of one kind and one of another, give a map of two lowercase names to 2 and 1.
        val summary = segments
            .groupBy { it.cemd.name }
            .mapValues { it.value.size }
            .mapKeys { it.key.lowercase() }
        val body = ReadingsBatch(
            deviceId = deviceId,
            appVersion = APP_VERSION,
            obs = Obs(totalDurationSec = totalDurationSec, segmentsSummary = summary),
            segments = segments.map {
                SegmentOut(
                    cemd = it.cemd.name.lowercase(),
                    rmsZ = it.rmsZ.coerceIn(0.0, 35.0),
                    peakZ = it.peakZ.coerceIn(0.0, 80.0),
                    durationSec = it.durationSec,
                )
            },
        )
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/readings")
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        // execute() blocks, which is why each call runs on Dispatchers.IO. use closes the response
        // on every path, including throws.
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio falhou: HTTP ${resp.code}")
            // Only non-success statuses throw. A missing body or absent "accepted" counts as 0. A
            // body that is not a JSON object makes the parser throw.
            return@withContext (resp.body?.string()
                ?.let { JsonParser.parseString(it).asJsonObject.get("accepted")?.asInt } ?: 0)
        }
    }

    /** Envia leituras individuais de conforto. Devolve "accepted". */
    suspend fun uploadReadings(
        deviceId: String,
        readings: List<ComfortReadingEntity>,
    ): Int = withContext(Dispatchers.IO) {
        // This posts to the same endpoint as uploadSegments, with individual readings and obs =
        // null. Gson's default settings leave null fields out of the JSON.
        val body = ReadingsBatch(
            deviceId = deviceId,
            appVersion = APP_VERSION,
            obs = null,
            readings = readings.map {
                ReadingOut(cemd = it.cemd, rmsZ = it.rmsZ, recordedAtMs = it.recordedAtMs)
            },
        )
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/readings")
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio falhou: HTTP ${resp.code}")
            return@withContext (resp.body?.string()
                ?.let { JsonParser.parseString(it).asJsonObject.get("accepted")?.asInt } ?: 0)
        }
    }

    /** Qualidade agregada por segmento (/api/v1/route-quality). Devolve um cemd por ponto. */
    suspend fun routeQuality(points: List<Pair<Double, Double>>): List<Int> =
        withContext(Dispatchers.IO) {
            val body = RouteQualityReq(points.map { PointIn(it.first, it.second) })
            val req = Request.Builder()
                .url("$BASE_URL/api/v1/route-quality")
                .post(gson.toJson(body).toRequestBody(JSON))
                .build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("route-quality: HTTP ${resp.code}")
                val text = resp.body?.string() ?: return@withContext emptyList()
                val segs = JsonParser.parseString(text).asJsonObject.getAsJsonArray("segments")
                // Each element yields its "cemd", or 0 when it is absent. The list length follows
                // the server's "segments" array, and a missing body or array gives an empty list.
                segs?.map { it.asJsonObject.get("cemd")?.asInt ?: 0 } ?: emptyList()
            }
        }

    // ── Detecção de asfalto — UPLOAD ──

    /** Envia amostras rotuladas (/api/v1/pavimento-campo). Devolve "aceitas". */
    suspend fun uploadPavimento(
        deviceId: String,
        veiculo: String,
        linhasJson: List<String>,  // cada item já é um objeto JSON serializado
    ): Int = withContext(Dispatchers.IO) {
        // The items of linhasJson are joined verbatim, so each one must already be a valid JSON
        // object. An empty list gives "leituras":[]. Only the string fields go through
        // gson.toJson, which quotes and escapes them.
        val json = """{"deviceId":${gson.toJson(deviceId)},"veiculo":${gson.toJson(veiculo)},"appVersion":${gson.toJson(APP_VERSION)},"leituras":[${linhasJson.joinToString(",")}]}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/pavimento-campo")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio de pavimento falhou: HTTP ${resp.code}")
            val txt = resp.body?.string() ?: "{}"
            com.google.gson.JsonParser.parseString(txt).asJsonObject.get("aceitas")?.asInt ?: 0
        }
    }

    // ── Detecção de asfalto — UPLOAD de impactos ──

    /** Envia impactos (/api/v1/impactos). Devolve "aceitos". */
    suspend fun uploadImpactos(
        deviceId: String,
        veiculo: String,
        linhasJson: List<String>,  // cada item já é um objeto JSON serializado
    ): Int = withContext(Dispatchers.IO) {
        // The same raw joining as uploadPavimento applies: items must be valid JSON objects, and
        // the array is named "impactos".
        val json = """{"deviceId":${gson.toJson(deviceId)},"veiculo":${gson.toJson(veiculo)},"appVersion":${gson.toJson(APP_VERSION)},"impactos":[${linhasJson.joinToString(",")}]}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/impactos")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio de impactos falhou: HTTP ${resp.code}")
            val txt = resp.body?.string() ?: "{}"
            com.google.gson.JsonParser.parseString(txt).asJsonObject.get("aceitos")?.asInt ?: 0
        }
    }

    // ── Rede de ônibus (/api/v1/bus-live) — viagem + posição GPS do ônibus ──────

    suspend fun iniciarViagem(deviceId: String, codigo: String, prefixo: String): String =
        withContext(Dispatchers.IO) {
            val json = """{"deviceId":${gson.toJson(deviceId)},"codigo":${gson.toJson(codigo)},"prefixo":${gson.toJson(prefixo)}}"""
            val req = Request.Builder()
                .url("$BASE_URL/api/v1/bus-live/iniciar")
                .header("User-Agent", USER_AGENT)
                .post(json.toRequestBody(JSON))
                .build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("Falha ao iniciar viagem: HTTP ${resp.code}")
                // If the reply has no "onibus" field, the prefixo that was sent is returned.
                JsonParser.parseString(resp.body?.string() ?: "{}").asJsonObject.get("onibus")?.asString ?: prefixo
            }
        }

    suspend fun encerrarViagem(deviceId: String) {
        withContext(Dispatchers.IO) {
            val json = """{"deviceId":${gson.toJson(deviceId)}}"""
            val req = Request.Builder()
                .url("$BASE_URL/api/v1/bus-live/encerrar")
                .header("User-Agent", USER_AGENT)
                .post(json.toRequestBody(JSON))
                .build()
            // The response is closed without checking its status, so HTTP errors are ignored.
            // Network failures still throw from execute().
            http.newCall(req).execute().close()
        }
    }

    /** Envia posição GPS → {"compartilhando":bool}. */
    suspend fun enviarPosicaoOnibus(
        deviceId: String, lat: Double, lon: Double, speedMs: Float,
    ): Boolean = withContext(Dispatchers.IO) {
        // Numbers are written with Kotlin's toString, so lat, lon and speedMs must be finite for
        // the body to be valid JSON.
        val json = """{"deviceId":${gson.toJson(deviceId)},"lat":$lat,"lon":$lon,"speedMs":$speedMs}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/bus-live/posicao")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@withContext true  // não bloquear o GPS
            JsonParser.parseString(resp.body?.string() ?: "{}")
                .asJsonObject.get("compartilhando")?.asBoolean ?: true
        }
    }

    // ── Conta do app (/api/v1/app/*) ────────────────────────────────

    /** Login da pessoa. Devolve a sessão (token + permissões). */
    suspend fun appLogin(email: String, senha: String): AppSessao = withContext(Dispatchers.IO) {
        val json = """{"email":${gson.toJson(email)},"senha":${gson.toJson(senha)}}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/app/login")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: "{}"
            if (!resp.isSuccessful) throw IOException(_detalhe(body, "Login falhou: HTTP ${resp.code}"))
            val o = JsonParser.parseString(body).asJsonObject
            // Missing fields become empty strings. email falls back to the address used to log in.
            AppSessao(
                token      = o.get("token")?.asString ?: "",
                nome       = o.get("nome")?.asString ?: "",
                email      = o.get("email")?.asString ?: email,
                telefone   = o.get("telefone")?.asString ?: "",
                permissoes = o.getAsJsonArray("permissoes")?.map { it.asString } ?: emptyList(),
            )
        }
    }

    /** Valida sessão + devolve grupos de permissão atuais. 401 → SessaoExpiradaException. */
    suspend fun appEu(token: String): AppSessao = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/app/eu")
            .header("User-Agent", USER_AGENT)
            .header("Authorization", "Bearer $token")
            .build()
        http.newCall(req).execute().use { resp ->
            if (resp.code == 401) throw SessaoExpiradaException()
            val body = resp.body?.string() ?: "{}"
            if (!resp.isSuccessful) throw IOException("Falha: HTTP ${resp.code}")
            val o = JsonParser.parseString(body).asJsonObject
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
        // Here the body is built by serializing a map, so both values are escaped by Gson.
        val json = gson.toJson(mapOf("tipo" to tipo, "deviceId" to deviceId))
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/app/mapeamento/iniciar")
            .header("User-Agent", USER_AGENT)
            .header("Authorization", "Bearer $token")
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: "{}"
            // The body is read before the status checks so that _detalhe can show the server's
            // "detail" text on other failures. A 401 becomes SessaoExpiradaException.
            if (resp.code == 401) throw SessaoExpiradaException()
            if (!resp.isSuccessful) throw IOException(_detalhe(body, "Falha ao iniciar: HTTP ${resp.code}"))
            val o = JsonParser.parseString(body).asJsonObject
            FrotaRegistro(
                tipo      = o.get("tipo")?.asString ?: tipo,
                prefixo   = o.get("prefixo")?.asString ?: "",
                municipio = o.get("municipio")?.asString ?: "",
                rotulo    = o.get("rotulo")?.asString ?: "Veículo",
            )
        }
    }

    /** Extrai "detail" do corpo JSON, com fallback legível. */
    private fun _detalhe(body: String, padrao: String): String =
        try {
            // padrao is returned when the body is not JSON, is not an object, or has no usable
            // "detail" string. Any parsing exception is swallowed here.
            JsonParser.parseString(body).asJsonObject.get("detail")?.asString ?: padrao
        } catch (_: Exception) { padrao }

    // ── Modo frota (/api/v1/bus-register) ─────────────────────────────────────

    suspend fun registrarFrota(telefone: String, deviceId: String): FrotaRegistro =
        withContext(Dispatchers.IO) {
            val json = """{"telefone":${gson.toJson(telefone)},"deviceId":${gson.toJson(deviceId)}}"""
            val req = Request.Builder()
                .url("$BASE_URL/api/v1/bus-register")
                .header("User-Agent", USER_AGENT)
                .post(json.toRequestBody(JSON))
                .build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("Falha ao registrar: HTTP ${resp.code}")
                val o = JsonParser.parseString(resp.body?.string() ?: "{}").asJsonObject
                FrotaRegistro(
                    tipo      = o.get("tipo")?.asString ?: "onibus",
                    prefixo   = o.get("prefixo")?.asString ?: "",
                    municipio = o.get("municipio")?.asString ?: "",
                    rotulo    = o.get("rotulo")?.asString ?: "Ônibus",
                )
            }
        }

    /** Envia posição GPS para o mapa ao vivo — APENAS posição, sem métricas de conforto. */
    suspend fun enviarPosicaoFrota(
        deviceId: String,
        lat: Double,
        lon: Double,
    ): Boolean = withContext(Dispatchers.IO) {
        // This sends the same body shape as enviarPosicaoOnibus without speedMs. lat and lon must
        // be finite to give valid JSON.
        val json = """{"deviceId":${gson.toJson(deviceId)},"lat":$lat,"lon":$lon}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/bus-live/posicao")
            .header("User-Agent", USER_AGENT)
            .post(json.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Posição: HTTP ${resp.code}")
            JsonParser.parseString(resp.body?.string() ?: "{}")
                .asJsonObject.get("compartilhando")?.asBoolean ?: true
        }
    }

    // ── Detecção de Buracos (/api/v1/pothole-report) ──

    suspend fun uploadPothole(
        deviceId: String,
        lat: Double,
        lon: Double,
        ts: Long,
        jpegBytes: ByteArray,
        origem: String = "impacto",
    ): Unit = withContext(Dispatchers.IO) {
        // NO_WRAP keeps line breaks out of the output. The Base64 alphabet needs no JSON escaping,
        // so the text is inserted between quotes directly.
        val b64 = android.util.Base64.encodeToString(jpegBytes, android.util.Base64.NO_WRAP)
        val bodyJson = """{"deviceId":${gson.toJson(deviceId)},"lat":$lat,"lon":$lon,"ts":$ts,"origem":${gson.toJson(origem)},"imageBase64":"$b64"}"""
        val req = Request.Builder()
            .url("$BASE_URL/api/v1/pothole-report")
            .header("User-Agent", USER_AGENT)
            .post(bodyJson.toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Envio de buraco falhou: HTTP ${resp.code}")
        }
    }

    // ── Street View ───────────────────────────

    suspend fun streetViewImage(lat: Double, lon: Double): StreetViewPhoto =
        withContext(Dispatchers.IO) {
            // No request is made; only the coordinates are wrapped.
            StreetViewPhoto(lat = lat, lon = lon)
        }

    // ── Nominatim (geocoding) ──────────────────────────────────────────────────

    suspend fun searchPlaces(query: String): List<PlaceResult> = withContext(Dispatchers.IO) {
        // The query is URL-encoded as UTF-8, so spaces become '+' and accented letters become
        // percent escapes.
        val encoded = java.net.URLEncoder.encode(query, "UTF-8")
        val url = "$NOMINATIM_URL/search?q=$encoded&format=json&addressdetails=1&limit=8"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Nominatim: HTTP ${resp.code}")
            val body = resp.body?.string() ?: return@withContext emptyList()
            JsonParser.parseString(body).asJsonArray.map { el ->
                val o = el.asJsonObject
                val displayName = o.get("display_name")?.asString ?: ""
                // The short name keeps the first two comma-separated parts. "Rua A, Centro,
                // Cidade" becomes "Rua A, Centro", while fullAddress keeps the whole text.
                val parts = displayName.split(", ")
                PlaceResult(
                    displayName = parts.take(2).joinToString(", "),
                    fullAddress = displayName,
                    lat         = o.get("lat")?.asString?.toDoubleOrNull() ?: 0.0,
                    lon         = o.get("lon")?.asString?.toDoubleOrNull() ?: 0.0,
                )
            }
        }
    }

    // ── OSRM (routing) ─────────────────────────────────────────────────────────

    suspend fun fetchRoutes(
        fromLat: Double, fromLon: Double,
        toLat: Double,   toLon: Double,
    ): List<RouteResult> = withContext(Dispatchers.IO) {
        // OSRM takes coordinates as lon,lat, the reverse of the parameters here. alternatives=3
        // can return up to four routes.
        val url = "$OSRM_URL/route/v1/driving/$fromLon,$fromLat;$toLon,$toLat" +
                "?overview=full&geometries=geojson&alternatives=3&steps=false"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("OSRM: HTTP ${resp.code}")
            val body = resp.body?.string() ?: return@withContext emptyList()
            val root = JsonParser.parseString(body).asJsonObject
            // Even after a success status, any body whose "code" is not "Ok" is raised as an
            // IOException.
            if (root.get("code")?.asString != "Ok") throw IOException("OSRM: ${root.get("code")?.asString}")
            root.getAsJsonArray("routes").mapIndexed { i, el ->
                val r = el.asJsonObject
                // A route without geometry is dropped after mapping. index keeps the OSRM
                // position, so the indices in the result can skip numbers.
                val coords = r.getAsJsonObject("geometry")?.getAsJsonArray("coordinates") ?: return@mapIndexed null
                // GeoJSON stores each coordinate as [lon, lat], so pair[1] becomes the first
                // (latitude) value and pair[0] the second.
                val points = coords.map { c ->
                    c.asJsonArray.let { pair -> Pair(pair[1].asDouble, pair[0].asDouble) }
                }
                RouteResult(
                    index      = i,
                    points     = points,
                    distanceKm = (r.get("distance")?.asDouble ?: 0.0) / 1000.0,
                    durationMin= (r.get("duration")?.asDouble ?: 0.0) / 60.0,
                )
            }.filterNotNull()
        }
    }

    companion object {
        const val BASE_URL = "https://servidor.example"
        /** Versão informada nos envios ao servidor. */
        const val APP_VERSION = "0.9.7"
        private const val NOMINATIM_URL = "https://nominatim.openstreetmap.org"
        private const val OSRM_URL = "https://router.project-osrm.org"
        private const val USER_AGENT = "CyriVio/$APP_VERSION (contato: contato@servidor.example)"
        /**
         * Every JSON body is declared as UTF-8.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
