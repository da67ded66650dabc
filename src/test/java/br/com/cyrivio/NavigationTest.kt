package br.com.cyrivio

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun cadaItemDaBarraAbreSuaTela_eOperacaoLevaAMotoristaEFrota() {
        concederLocalizacao()
        runBlocking { app().prefs.setOnboardingDone(true) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Iniciar medição")
            listOf(
                "Histórico" to "Exportar CSV",
                "Mapa" to "Mapa de conforto",
                "Rodagem" to "Distância monitorada",
                "Calibração" to "Lente da câmera traseira",
                "Config." to "Configurações",
                "Início" to "Iniciar medição",
            ).forEach { (item, tela) ->
                compose.onNodeWithText(item).performClick()
                compose.esperarTexto(tela)
            }
            compose.onNodeWithText("Operação").performClick()
            compose.onNodeWithText("Motorista", substring = true).performClick()
            compose.esperarTexto("Modo motorista")
            it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Frota", substring = true).performClick()
            compose.esperarTexto("Operação em campo")
        }
    }
}
