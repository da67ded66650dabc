/*
 * Holds the content lambdas for six NavHost routes as properties of one object, so each time the
 * graph is built it passes the same lambda instance to composable() rather than a new one. Each
 * lambda only calls its screen's composable, which gets its view model by its own means. Motorista
 * and Frota are reached only through Operação, but their content lives here like the bar screens'.
 */
package br.com.cyrivio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import br.com.cyrivio.ui.diagnostico.DiagnosticoScreen
import br.com.cyrivio.ui.frota.FrotaScreen
import br.com.cyrivio.ui.history.HistoryScreen
import br.com.cyrivio.ui.mapview.MapScreen
import br.com.cyrivio.ui.onibus.MotoristaScreen
import br.com.cyrivio.ui.stats.StatsScreen

/**
 * Conteúdos das rotas do NavHost, mantidos como instâncias únicas.
 */
object ScreenContents {
    /**
     * Each lambda ignores its NavBackStackEntry, so these screens read no route arguments. The
     * AnimatedContentScope receiver matches the content type the navigation composable() builder
     * expects.
     */
    internal val history: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { HistoryScreen() }
    internal val map: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { MapScreen() }
    internal val stats: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { StatsScreen() }
    internal val diagnostico: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { DiagnosticoScreen() }
    internal val motorista: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { MotoristaScreen() }
    internal val frota: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { FrotaScreen() }
}
