/*
 * Builds the app's navigation: a Scaffold whose bottom bar shows seven fixed entries, over a
 * NavHost that maps each route to its screen. A bar click saves the state of the tab being left
 * and restores the target's, and single-top keeps a tab from stacking copies of itself, so each
 * tab returns where it was left. Motorista and Frota are not in the bar; they open only from the
 * Operação screen's buttons through a plain navigate, so Back returns to Operação. Screen supplies
 * the routes and labels, which the navigation test also uses.
 */
package br.com.cyrivio.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import br.com.cyrivio.ui.main.HomeScreen
import br.com.cyrivio.ui.settings.SettingsScreen

/** Destinos da barra inferior; Motorista e Frota abrem a partir de Operação. */
private val barra: List<Pair<Screen, ImageVector>> = listOf(
    Screen.Home to Icons.Filled.Home,
    Screen.History to Icons.AutoMirrored.Filled.List,
    Screen.Map to Icons.Filled.Map,
    Screen.Stats to Icons.Filled.DateRange,
    Screen.Diagnostico to Icons.Filled.Build,
    Screen.Settings to Icons.Filled.Settings,
    Screen.Operacao to Icons.Filled.DirectionsBus,
)

@Composable
fun CyriVioNavHost() {
    val nav = rememberNavController()
    // Observed as state so the bar's highlight recomposes after each navigation; on Motorista or
    // Frota no bar item matches and none is highlighted.
    val atual by nav.currentBackStackEntryAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                barra.forEach { (screen, icone) ->
                    NavigationBarItem(
                        selected = atual?.destination?.route == screen.route,
                        onClick = {
                            nav.navigate(screen.route) {
                                // Popping back to the start destination keeps the back stack at
                                // Home plus the current tab, and saveState keeps the popped
                                // screens' state for restoreState to bring back.
                                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(icone, contentDescription = null) },
                        label = { Text(screen.label, fontSize = 8.sp, maxLines = 1) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = Screen.Home.route, modifier = Modifier.padding(padding)) {
            // Home and Settings use inline lambdas, while the other screens pass the shared
            // lambdas from ScreenContents.
            composable(Screen.Home.route) { HomeScreen() }
            composable(Screen.History.route, content = ScreenContents.history)
            composable(Screen.Map.route, content = ScreenContents.map)
            composable(Screen.Stats.route, content = ScreenContents.stats)
            composable(Screen.Diagnostico.route, content = ScreenContents.diagnostico)
            composable(Screen.Settings.route) { SettingsScreen() }
            composable(Screen.Operacao.route) {
                // Both buttons navigate without options, pushing the screen on top of Operação.
                OperacaoScreen(
                    onMotorista = { nav.navigate(Screen.Motorista.route) },
                    onFrota = { nav.navigate(Screen.Frota.route) },
                )
            }
            composable(Screen.Motorista.route, content = ScreenContents.motorista)
            composable(Screen.Frota.route, content = ScreenContents.frota)
        }
    }
}

/** Operação em campo: escolhe entre o modo motorista e o mapeamento de frota. */
@Composable
private fun OperacaoScreen(onMotorista: () -> Unit, onFrota: () -> Unit) {
    // Plain landing page whose two buttons only call the lambdas passed in, so it holds no
    // navigation logic of its own.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(Screen.Operacao.label, style = MaterialTheme.typography.titleLarge)
        Button(onClick = onMotorista, Modifier.fillMaxWidth().height(58.dp)) { Text("🚌 ${Screen.Motorista.label}: viagem de ônibus") }
        Button(onClick = onFrota, Modifier.fillMaxWidth().height(58.dp)) { Text("🚓 ${Screen.Frota.label}: mapeamento com login") }
    }
}
