/*
 * Runs a measuring session under Robolectric. The session starts from MainViewModel, and
 * MeasurementService is built from the intent the view model started. It is then fed shadow
 * accelerometer events at 50 per second with one GPS fix per second. Results are read from the
 * MeasurementService.state flows, from Room through comDao and from the compose screen. Stopping
 * then leads to an upload to StubServer. The moto test checks that a peak goes to ImpactQueue and
 * nothing is written to Room.
 */
package br.com.cyrivio.service

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import br.com.cyrivio.MainActivity
import br.com.cyrivio.app
import br.com.cyrivio.avancar
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.comDao
import br.com.cyrivio.esperar
import br.com.cyrivio.esperarTexto
import br.com.cyrivio.fixGps
import br.com.cyrivio.wifiNoAr
import br.com.cyrivio.sync.ImpactQueue
import br.com.cyrivio.ui.main.MainViewModel
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubs.StubServer

/** Measuring from the home screen's view model, with sensor samples and GPS fixes fed as a device would. */
@RunWith(RobolectricTestRunner::class)
class MeasurementTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StubServer.local()
    /**
     * The accelerometer shadow is registered on this manager in setUp so the service finds a
     * sensor.
     */
    private val sensores = app().getSystemService(SensorManager::class.java)
    private val acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val estado = MeasurementService.state
    /**
     * A fixed seed makes the noise, and so the readings, the same on every run.
     */
    private val aleatorio = Random(7)
    private lateinit var vm: MainViewModel
    /**
     * Advanced by dirigir so each fix lies north of the last.
     */
    private var lat = -22.90

    @Before
    fun setUp() {
        concederLocalizacao()
        // With camera permission the camera path runs too; there is no camera device here.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(sensores).addSensor(acelerometro)
        // Onboarding is marked done before the activity is built, so it opens past onboarding.
        runBlocking { app().prefs.setOnboardingDone(true) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        vm = ViewModelProvider(activity)[MainViewModel::class.java]
    }

    /**
     * startMeasurement only asks the system to start the service; the recorded intent is handed to
     * a built service as startId 1.
     */
    private fun iniciar(): ServiceController<MeasurementService> {
        vm.startMeasurement()
        val intent = shadowOf(app()).nextStartedService
        return Robolectric.buildService(MeasurementService::class.java, intent).create().startCommand(0, 1)
    }

    private fun parar(servico: ServiceController<MeasurementService>) {
        vm.stopMeasurement()
        // Stopping goes the same way: the intent the view model just started is delivered as
        // startId 2.
        servico.withIntent(shadowOf(app()).nextStartedService).startCommand(0, 2)
    }

    /** [segundos] of driving: 50 Hz accelerometer, a GPS fix per second moving north at [speedMs]. */
    private fun dirigir(segundos: Int, speedMs: Float, pico: Float = 0f) {
        repeat(segundos * 50) { i ->
            if (i % 50 == 0) {
                fixGps(lat, -47.06, speedMs)
                // 1° of latitude ≈ 111,320 m, so at 12 m/s each fix moves about 0.000108° north.
                lat += speedMs / 111_320.0
            }
            // Gravity plus uniform noise in [-1.5, 1.5); sample 150, three seconds in, also gets
            // the peak.
            val z = SensorManager.GRAVITY_EARTH + aleatorio.nextFloat() * 3f - 1.5f + if (i == 150) pico else 0f
            shadowOf(sensores).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(acelerometro)
                    .setValues(floatArrayOf(aleatorio.nextFloat() - 0.5f, aleatorio.nextFloat() - 0.5f, z)).build(),
            )
            // avancar(20) per sample over 50 samples spans the 1,000 ms between fixes, so 100
            // samples fill one 2 s window.
            avancar(20)
            // Room writes on its own thread; a little real time keeps the 2 s windows on schedule.
            Thread.sleep(1)
        }
    }

    private fun salvas() = comDao { it.countAll() }

    @Test
    fun medir_gravaLeiturasNoRoomEnoEstado_eAoPararEnviaAoServidor() {
        runBlocking {
            app().prefs.setVeiculo("carro")
            app().prefs.setUploadEnabled(true)
            app().prefs.setWifiOnly(false)
        }
        val servico = iniciar()
        val antes = estado.readingCount.value
        dirigir(10, speedMs = 12f)
        // Ten seconds of driving holds five 2 s windows; waiting for four allows for the first and
        // last not lining up.
        esperar { estado.readingCount.value - antes >= 4 }
        assertTrue(estado.isRunning.value)
        assertEquals(12f, estado.currentSpeedMs.value)
        assertEquals(estado.lastReading.value!!.comfortLevel, estado.currentLevel.value)
        // Reported inactive because there is no camera device here.
        assertEquals(false, estado.cameraAtiva.value)
        val gravadas = salvas()
        // Every reading counted since start must have reached Room.
        assertEquals(estado.readingCount.value - antes, gravadas)
        // The home screen shows them, with the camera's power notice (no charger here).
        val ultima = estado.lastReading.value!!
        compose.onNodeWithText(ultima.comfortLevel.label).assertExists()
        compose.onNodeWithText("${ultima.comfortScore}").assertExists()
        // 12 m/s × 3.6 = 43.2, shown as 43 km/h.
        compose.onNodeWithText("43 km/h").assertExists()
        // The saved total reaches the screen once Room tells its observers.
        compose.esperarTexto("${estado.readingCount.value} leituras nesta sessão · $gravadas salvas")
        compose.onNodeWithText("Ligue o celular a uma fonte de energia", substring = true).assertExists()

        // Too slow: the windows are dropped and only the speed is shown.
        dirigir(4, speedMs = 0.5f)
        assertEquals(gravadas, salvas())
        assertEquals(0.5f, estado.currentSpeedMs.value)

        val segmentosAntes = server.segmentos.size
        parar(servico)
        assertTrue(shadowOf(servico.get()).isStoppedBySelf)
        assertEquals(false, estado.isRunning.value)
        // Upload was enabled with wifiOnly off at the start; each poll calls wifiNoAr until the
        // segments sent on stop arrive.
        esperar { wifiNoAr(); server.segmentos.size > segmentosAntes }
        // Afterwards no row is left unsynced.
        esperar { comDao { it.getUnsynced(10).isEmpty() } }
    }

    @Test
    fun moto_picosVaoParaAFilaDeImpactos_eNadaEGravado() {
        runBlocking { app().prefs.setVeiculo("moto") }
        val servico = iniciar()
        val impactos = estado.impactos.value
        // The 14 m/s² peak at sample 150 must give exactly one queued impact carrying the 10 m/s
        // speed.
        dirigir(6, speedMs = 10f, pico = 14f)
        assertEquals(1, ImpactQueue.quantidade(app()))
        assertTrue(ImpactQueue.pendentes(app()).single().contains("\"speedMs\":10.0"))
        assertEquals(impactos + 1, estado.impactos.value)
        // For moto, windows are not stored as readings.
        assertEquals(0, salvas())
        parar(servico)
    }
}
