package br.com.cyrivio

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** The app as Robolectric started it, with its Hilt component. */
fun app(): CyriVioApp = ApplicationProvider.getApplicationContext()

fun concederLocalizacao() =
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Runs the main looper until [cond] holds; work on other threads keeps going meanwhile. */
fun esperar(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val fim = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < fim) { "condição não atingida em $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }
