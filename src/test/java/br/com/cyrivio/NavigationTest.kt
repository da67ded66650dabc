/*
 * Robolectric test through MainActivity: with location granted and onboarding marked done, it
 * checks that each bottom-bar label lays out on a single line, then that each bar item opens its
 * screen and that Operação leads to Motorista and Frota.
 */
package br.com.cyrivio

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.cyrivio.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** On a phone 411 dp wide, with text measured as the device would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class NavigationTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun cadaItemDaBarraAbreSuaTela_eOperacaoLevaAMotoristaEFrota() {
        concederLocalizacao()
        // Marking onboarding done before the launch makes the activity open straight on the
        // measurement screen.
        runBlocking { app().prefs.setOnboardingDone(true) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Iniciar medição")
            listOf(Screen.Home, Screen.History, Screen.Map, Screen.Stats, Screen.Diagnostico, Screen.Settings, Screen.Operacao)
                .forEach { screen ->
                    val layout = mutableListOf<TextLayoutResult>()
                    // GetTextLayoutResult fills the list with the label's layout as measured for
                    // that node.
                    compose.onNodeWithText(screen.label).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
                    // A line end equal to the label length means the whole label sits on the first
                    // line; a wrap or ellipsis would end it sooner.
                    assertEquals(screen.label, screen.label.length, layout.single().getLineEnd(0))
                }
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
            // Back returns to Operação, where the Frota button must be found next.
            it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Frota", substring = true).performClick()
            compose.esperarTexto("Operação em campo")
        }
    }
}
