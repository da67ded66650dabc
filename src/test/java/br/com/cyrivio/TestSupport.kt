/*
 * Helpers shared by the Robolectric tests: reach the app and its preferences, grant location,
 * drive the main looper until a condition holds or for a set time, feed GPS fixes, report Wi-Fi,
 * look up WorkManager jobs, build view models and services, and write readings to the database.
 * Robolectric runs main-looper work only when told, so these helpers idle or advance the looper
 * themselves, and tests call them between UI steps.
 */
package br.com.cyrivio

import android.Manifest
import android.app.Service
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import br.com.cyrivio.data.local.dao.ComfortReadingDao
import br.com.cyrivio.data.repository.ReadingRepositoryImpl
import br.com.cyrivio.di.AppModule
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.model.ComfortReading
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app as Robolectric started it, with its Hilt component. */
fun app(): CyriVioApp = ApplicationProvider.getApplicationContext()

/**
 * Grants fine and coarse location together.
 */
fun concederLocalizacao() =
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Runs the main looper until [cond] holds; work on other threads keeps going meanwhile. */
fun esperar(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val fim = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        // The deadline is checked before each round, so a condition that is already true returns
        // at once, and a timeout throws IllegalStateException.
        check(System.currentTimeMillis() < fim) { "condição não atingida em $timeoutMs ms" }
        // Idling runs what is queued on the main thread, and the short sleep lets background
        // threads move on.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs the main looper for half a second of real time, for work whose end nothing signals. */
fun assentar() = repeat(50) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

/**
 * Waits up to ten seconds for at least one node showing exactly this text.
 */
fun ComposeTestRule.esperarTexto(texto: String) =
    waitUntil(10_000) { onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

/** One GPS fix, as the device's LocationManager would report it now. */
fun fixGps(lat: Double, lon: Double, speedMs: Float = 12f) {
    val manager = app().getSystemService(LocationManager::class.java)
    // The provider is enabled first so the simulated fix reaches GPS listeners.
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        speed = speedMs
        accuracy = 5f
        time = System.currentTimeMillis()
        // The fix carries both wall-clock and elapsed-realtime stamps of now.
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
}

/**
 * A fix now, then [intervaloMs] of the clock: the wait between two sends of a field service. It
 * starts with no fix yet, so its first send comes one interval after the start.
 */
fun proximoEnvio(lat: Double, intervaloMs: Long) {
    // Longitude and speed are fixed; only the latitude varies between sends.
    fixGps(lat, -47.06, 9f)
    avancar(intervaloMs)
}

/** Advances the main looper's clock, running what falls due. */
fun avancar(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The device's Wi-Fi reports itself up to everyone listening, WorkManager's network constraint
 * among them (Robolectric's ConnectivityManager calls no network callback by itself).
 */
fun wifiNoAr() {
    val manager = app().getSystemService(ConnectivityManager::class.java)
    val wifi = ShadowNetworkCapabilities.newInstance()
    listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        NetworkCapabilities.NET_CAPABILITY_NOT_METERED).forEach { shadowOf(wifi).addCapability(it) }
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    // Requires an active network; each callback gets the same Wi-Fi capabilities.
    shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(manager.activeNetwork!!, wifi) }
}

/** The app's unique work [nome] in WorkManager, or null when there is none or more than one. */
fun trabalho(nome: String): WorkInfo? =
    WorkManager.getInstance(app()).getWorkInfosForUniqueWork(nome).get().singleOrNull()

/** The view model [T] as Hilt builds it for MainActivity. */
inline fun <reified T : ViewModel> viewModelDaTela(): T {
    // Onboarding is marked done so setup() brings the activity to its main UI.
    runBlocking { app().prefs.setOnboardingDone(true) }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Using the activity as the owner returns the instance the activity itself holds, not a fresh
    // one.
    return ViewModelProvider(activity)[T::class.java]
}

/** Starts the service [S] with the intent the app last handed to startService/startForegroundService. */
inline fun <reified S : Service> iniciarServico(): ServiceController<S> =
    Robolectric.buildService(S::class.java, shadowOf(app()).nextStartedService).create().startCommand(0, 1)

/**
 * Stores readings the way MeasurementService does, before a screen opens: [scores] one second and
 * about 11 m apart, starting [diasAtras] days ago.
 */
fun gravarLeituras(vararg scores: Int, diasAtras: Int = 0, lat0: Double = -22.90) = comDao { dao ->
    val inicio = System.currentTimeMillis() - diasAtras * 24L * 3600 * 1000
    val repositorio = ReadingRepositoryImpl(dao)
    scores.forEachIndexed { i, score ->
        repositorio.insert(ComfortReading(
            timestamp = inicio + i * 1_000L, latitude = lat0 + i * 0.0001, longitude = -47.06, speedMs = 11f,
            comfortScore = score, confidenceScore = 1f, comfortLevel = ComfortLevel.fromScore(score),
            rmsVertical = 1f, rmsHorizontal = 0.5f, sampleCount = 100,
        ))
    }
}

/** Runs [block] on the app's database file through a connection of its own. */
fun <T> comDao(block: suspend (ComfortReadingDao) -> T): T = runBlocking {
    // Each call opens its own database instance, and the finally closes it even when the block
    // throws.
    val db = AppModule.provideDatabase(app())
    try {
        block(db.comfortReadingDao())
    } finally {
        db.close()
    }
}
