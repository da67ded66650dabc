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
object `ComposableSingletons$AppNavigationKt` {
    /**
     * Each lambda ignores its NavBackStackEntry, so these screens read no route arguments. The
     * AnimatedContentScope receiver matches the content type the navigation composable() builder
     * expects.
     */
    internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { HistoryScreen() }
    internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { MapScreen() }
    internal val lambda_3: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { StatsScreen() }
    internal val lambda_4: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { DiagnosticoScreen() }
    internal val lambda_5: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { MotoristaScreen() }
    internal val lambda_6: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { FrotaScreen() }
}
