/*
 * Stores pending pavement readings in an app-private file, one JSON line per reading, with a
 * 3,000,000-byte trim point that keeps the newest 10,000 lines. Callers take up to 1,000 lines
 * with pendentes, then pass the count they handled to descartar, which removes that many from the
 * front.
 */
package br.com.cyrivio.sync

import android.content.Context
import java.io.File

object PavimentoQueue {
    private const val ARQUIVO = "pavimento_pendente.jsonl"
    private const val MAX_LINHAS = 10_000

    private fun arquivo(context: Context): File =
        File(context.filesDir, ARQUIVO)

    @Synchronized
    fun enfileirar(context: Context, p: PavimentoPendente) {
        val f = arquivo(context)
        f.appendText(
            """{"ts":${p.ts},"lat":${p.lat},"lon":${p.lon},"classe":"${p.classe}","razaoRB":${p.razaoRB},"brilho":${p.brilho},"speedMs":${p.speedMs}}""" + "\n"
        )
        // Rotaciona silenciosamente se estourar (descarta as mais antigas)
        if (f.length() > 3_000_000) {
            val linhas = f.readLines().takeLast(MAX_LINHAS)
            f.writeText(linhas.joinToString("\n", postfix = "\n"))
        }
    }

    @Synchronized
    fun pendentes(context: Context, limite: Int = 1_000): List<String> {
        val f = arquivo(context)
        if (!f.exists()) return emptyList()
        return f.readLines().filter { it.isNotBlank() }.take(limite)
    }

    @Synchronized
    fun descartar(context: Context, quantas: Int) {
        val f = arquivo(context)
        if (!f.exists()) return
        val linhas = f.readLines().filter { it.isNotBlank() }
        val restantes = linhas.drop(quantas)
        // Deleting the emptied file makes pendentes return an empty list, even when quantas
        // exceeds the lines left.
        if (restantes.isEmpty()) f.delete()
        else f.writeText(restantes.joinToString("\n", postfix = "\n"))
    }
}
