/*
 * Two tests whose order NAME_ASCENDING fixes: a_ runs the onboarding pages up to the measurement
 * screen and then turns uploading on, and b_ expects no onboarding and a periodic upload job with
 * a six-hour interval. b_ depends on the preferences a_ left behind.
 */
package br.com.cyrivio

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/** Two starts of the same install: the preferences outlive the first one, as on a device. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun a_primeiroInicio_mostraOnboardingEDepoisAMedicao() {
        concederLocalizacao()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Meça o conforto do pavimento")
            compose.onNodeWithText("Próximo").performClick()
            compose.onNodeWithText("Posicione o celular corretamente").assertExists()
            compose.onNodeWithText("Próximo").performClick()
            compose.onNodeWithText("Começar a usar").performClick()
            compose.esperarTexto("Iniciar medição")
        }
        // Upload is switched on after the activity has closed, so only the next start can act on
        // it.
        runBlocking { app().prefs.setUploadEnabled(true) }
    }

    @Test
    fun b_novoInicio_vaiDiretoParaAMedicao_eAgendaOEnvio() {
        concederLocalizacao()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Iniciar medição")
            compose.onNodeWithText("Meça o conforto do pavimento").assertDoesNotExist()
        }
        esperar { trabalho("upload_periodic")?.state == WorkInfo.State.ENQUEUED }
        // 6 × 3600 × 1000 = 21 600 000 ms.
        assertEquals(6 * 3600 * 1000L, trabalho("upload_periodic")!!.periodicityInfo?.repeatIntervalMillis)
    }
}
