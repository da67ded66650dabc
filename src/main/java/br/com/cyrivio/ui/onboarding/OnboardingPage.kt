/*
 * Holds the emoji, title and description shown on one onboarding page.
 */
package br.com.cyrivio.ui.onboarding

internal data class OnboardingPage(
    val emoji: String,
    val title: String,
    val description: String,
)
