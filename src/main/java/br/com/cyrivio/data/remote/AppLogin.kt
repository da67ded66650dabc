package br.com.cyrivio.data.remote

import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Autentica o app com e-mail e senha. Devolve a sessão
 * (token, dados do usuário e permissões). Lança IOException com o detalhe
 * da resposta quando o servidor recusa o login.
 */
internal suspend fun ApiClient.appLogin(email: String, senha: String): AppSessao = withContext(Dispatchers.IO) {
    // Only the e-mail is trimmed; the password is sent exactly as typed.
    val json = gson.toJson(mapOf("email" to email.trim(), "senha" to senha))
    val request = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/app/login")
        .header("User-Agent", "CyriVio/0.9.7 (contato: suporte@mail.example)")
        .post(json.toRequestBody(ApiClient.JSON))
        .build()
    http.newCall(request).execute().use { resp ->
        val text = resp.body?.string() ?: "{}"
        // Rejection is checked before parsing, so a non-JSON error body never reaches the JSON
        // parser.
        if (!resp.isSuccessful) throw IOException(_detalhe(text, "Falha ao entrar: HTTP ${resp.code}"))
        // A body that is not a JSON object throws here.
        val obj = JsonParser.parseString(text).asJsonObject
        // Missing fields become empty values; the e-mail falls back to the one sent.
        AppSessao(
            token = obj.get("token")?.asString ?: "",
            nome = obj.get("nome")?.asString ?: "",
            email = obj.get("email")?.asString ?: email,
            telefone = obj.get("telefone")?.asString ?: "",
            permissoes = obj.getAsJsonArray("permissoes")?.map { it.asString } ?: emptyList(),
        )
    }
}
