/*
 * Fetches a street-view image for a coordinate on the IO dispatcher and pairs its bytes with the
 * X-SV-Date header.
 */
package br.com.cyrivio.data.remote

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

// 200 = bytes da imagem, com a data vinda do cabeçalho X-SV-Date;
// 404 = sem imagem → null, não é erro.
internal suspend fun ApiClient.streetViewImage(lat: Double, lon: Double): StreetViewPhoto? = withContext(Dispatchers.IO) {
    // The coordinates go in through Double.toString, so -23.5 appears as "-23.5".
    val req = Request.Builder()
        .url("${ApiClient.BASE_URL}/api/v1/streetview/image?lat=$lat&lon=$lon")
        .header("User-Agent", "CyriVio/0.9.7 (contato: contato@mail.example)")
        .build()
    http.newCall(req).execute().use { resp ->
        when {
            // A success without a body returns null from withContext. The date is null when the
            // header is absent.
            resp.isSuccessful -> StreetViewPhoto(resp.body?.bytes() ?: return@withContext null, resp.header("X-SV-Date"))
            resp.code == 404 -> null
            else -> throw IOException("streetview falhou: HTTP ${resp.code}")
        }
    }
}
