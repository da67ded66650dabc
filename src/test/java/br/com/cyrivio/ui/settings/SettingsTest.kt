package br.com.cyrivio.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import br.com.cyrivio.MainActivity
import br.com.cyrivio.app
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.esperar
import br.com.cyrivio.esperarTexto
import br.com.cyrivio.gravarLeituras
import br.com.cyrivio.trabalho
import br.com.cyrivio.sync.ImpactQueue
import br.com.cyrivio.sync.ImpactoPendente
import br.com.cyrivio.sync.PavimentoPendente
import br.com.cyrivio.sync.PavimentoQueue
import br.com.cyrivio.sync.PendingPhotoMeta
import br.com.cyrivio.sync.PhotoQueue
import br.com.cyrivio.wifiNoAr
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val prefs = app().prefs

    private fun chave(rotulo: String) = compose.onNode(isToggleable() and hasText(rotulo))

    private fun tocar(rotulo: String) = chave(rotulo).performScrollTo().performClick()

    private fun periodico() = trabalho("upload_periodic")?.state

    @Test
    fun cadaControleMudaSuaPreferencia_eOEnvioAgendaOuCancela_eEnviaCadaItemUmaVez() {
        val server = StubServer.local()
        concederLocalizacao()
        gravarLeituras(85, 83, 20)
        ImpactQueue.enfileirar(app(), ImpactoPendente(5, -22.0, -47.0, 8f, 10f))
        PavimentoQueue.enfileirar(app(), PavimentoPendente(6, -22.0, -47.0, "terra", 1.6f, 120f, 9f))
        PhotoQueue.enqueue(app(), byteArrayOf(1, 2), PendingPhotoMeta(-22.0, -47.0, 7, "visual"))
        runBlocking { prefs.setOnboardingDone(true) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Config.")
            compose.onNodeWithText("Config.").performClick()
            compose.esperarTexto("Configurações")
            // The screen starts from the view model's defaults until the stored values arrive.
            compose.waitUntil(5_000) {
                chave("Enviar medições ao servidor").fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.Off
            }

            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.5f, 0.5f..2f, 5)))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
            tocar("GPS de alta precisão")
            compose.onNodeWithText("Moto").performScrollTo().performClick()
            tocar("Foto automática do buraco no impacto")
            tocar("Visão urbana (confirma buracos em vários quadros)")
            tocar("Enviar só no Wi-Fi")
            tocar("Enviar medições ao servidor")
            esperar { runBlocking { prefs.uploadEnabled.first() } && periodico() == WorkInfo.State.ENQUEUED }
            // "Enviar agora" runs at once; the periodic upload only a period later.
            esperar { wifiNoAr(); trabalho("upload_oneshot")?.state == WorkInfo.State.SUCCEEDED }
            assertEquals(listOf(2, 1, 1, 1), with(server) { listOf(segmentos, impactos, pavimento, fotos).map { it.size } })
            assertEquals(runBlocking { prefs.deviceId() }, server.fotos.single().deviceId)

            runBlocking {
                assertEquals(1.5f, prefs.sensitivity.first())
                assertEquals(false, prefs.highAccuracy.first())
                assertEquals("moto", prefs.veiculo.first())
                assertEquals(true, prefs.cameraAuto.first())
                assertEquals(true, prefs.urbanVision.first())
                assertEquals(false, prefs.wifiOnly.first())
            }

            tocar("Enviar medições ao servidor")
            esperar { periodico() == WorkInfo.State.CANCELLED }
            assertEquals(false, runBlocking { prefs.uploadEnabled.first() })
        }
    }
}
