/*
 * Declares the app's navigation destinations as singleton objects, each pairing a route string
 * with the display label shown for it.
 */
package br.com.cyrivio.ui.navigation

/**
 * Each object passes a constant route and label, so every destination is one shared instance.
 */
sealed class Screen(val route: String, val label: String) {
    object Home : Screen("home", "Início")
    object History : Screen("history", "Histórico")
    object Map : Screen("map", "Mapa")
    object Stats : Screen("stats", "Rodagem")
    object Diagnostico : Screen("diagnostico", "Calibração")
    object Settings : Screen("settings", "Config.")
    object Motorista : Screen("motorista", "Motorista")
    object Frota : Screen("frota", "Frota")
    object Operacao : Screen("operacao", "Operação")
}
