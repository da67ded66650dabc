package br.com.cyrivio.ui.history

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.cyrivio.MainActivity
import br.com.cyrivio.app
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.esperarTexto
import br.com.cyrivio.gravarLeituras
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listaExportaCsvPeloCompartilhamento_eApagaDepoisDeConfirmar() {
        concederLocalizacao()
        runBlocking { app().prefs.setOnboardingDone(true) }
        gravarLeituras(91, 55, 12)
        ActivityScenario.launch(MainActivity::class.java).use { cena ->
            compose.esperarTexto("Início")
            compose.onNodeWithText("Histórico").performClick()
            compose.esperarTexto("3 leituras")
            listOf("91", "55", "12", "Confortável", "Moderado", "Desconfortável").forEach {
                compose.onNodeWithText(it).assertExists()
            }

            fun exportar(botao: String, tipo: String): List<String> {
                compose.onNodeWithText(botao).performClick()
                lateinit var escolha: Intent
                compose.waitUntil(5_000) {
                    var proxima: Intent? = null
                    cena.onActivity { proxima = shadowOf(it).nextStartedActivity }
                    proxima?.also { escolha = it } != null
                }
                assertEquals(Intent.ACTION_CHOOSER, escolha.action)
                val envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                assertEquals(tipo, envio.type)
                val uri = envio.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
                assertEquals("br.com.cyrivio.fileprovider", uri.authority)
                return app().contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readLines() }
            }
            val linhas = exportar("Exportar CSV", "text/csv")
            assertEquals(4, linhas.size)
            assertTrue(linhas[0].startsWith("timestamp,latitude,longitude"))
            assertTrue(linhas.drop(1).map { it.split(",")[4] }.containsAll(listOf("91", "55", "12")))

            // A device in Portuguese still writes the JSON's numbers with a decimal point.
            val localePadrao = Locale.getDefault()
            Locale.setDefault(Locale.forLanguageTag("pt-BR"))
            val json = try { exportar("Exportar JSON", "application/json") } finally { Locale.setDefault(localePadrao) }
            assertTrue(json.any { it.trim() == """"speedKmh": "39.6",""" })

            compose.onNodeWithText("Limpar").performClick()
            compose.onNodeWithText("Apagar").performClick()
            compose.esperarTexto("0 leituras")
            assertEquals(0, compose.onAllNodesWithText("Confortável").fetchSemanticsNodes().size)
        }
    }
}
