/*
 * Keeps pending impact readings in an app-private file, one JSON object per line, appended by
 * enfileirar. A sender reads a batch with pendentes, then passes the count it handled to
 * descartar, which drops that many non-blank lines from the front, so records leave in arrival
 * order. Every method is synchronized on the object, so the read-then-rewrite steps never
 * interleave.
 */
package br.com.cyrivio.sync

import android.content.Context
import java.io.File

/**
 * Fila local de impactos pendentes, no mesmo padrão do PavimentoQueue.
 * Formato JSONL: 1 linha por impacto.
 */
object ImpactQueue {
    private const val ARQUIVO = "impactos_pendentes.jsonl"
    private const val MAX_LINHAS = 5_000

    private fun arquivo(context: Context): File =
        File(context.filesDir, ARQUIVO)

    @Synchronized
    fun enfileirar(context: Context, i: ImpactoPendente) {
        val f = arquivo(context)
        f.appendText(
            """{"ts":${i.ts},"lat":${i.lat},"lon":${i.lon},"picoMs2":${i.picoMs2},"speedMs":${i.speedMs}}""" + "\n"
        )
        // Once the file passes 2,000,000 bytes, only the newest 5,000 lines are kept and older
        // readings are dropped without notice.
        if (f.length() > 2_000_000) {
            val linhas = f.readLines().takeLast(MAX_LINHAS)
            f.writeText(linhas.joinToString("\n", postfix = "\n"))
        }
    }

    @Synchronized
    fun pendentes(context: Context, limite: Int = 500): List<String> {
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
        if (restantes.isEmpty()) f.delete()
        else f.writeText(restantes.joinToString("\n", postfix = "\n"))
    }

    @Synchronized
    fun quantidade(context: Context): Int =
        arquivo(context).takeIf { it.exists() }?.readLines()?.count { it.isNotBlank() } ?: 0
}
