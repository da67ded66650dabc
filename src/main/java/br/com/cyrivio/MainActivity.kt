/*
 * Entry activity that, once the stored onboarding flag is known, shows either onboarding or the
 * main navigation together with a permission prompt. Finishing onboarding writes the flag back
 * through prefs; the same flow then emits true and the screen switches. PedidoDePermissoes keeps
 * its own dialog state. It shows a rationale only while fine location is missing, then the system
 * request, then a notice if fine location was refused.
 */
package br.com.cyrivio

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.ui.navigation.CyriVioNavHost
import br.com.cyrivio.ui.onboarding.OnboardingScreen
import br.com.cyrivio.ui.theme.CyriVioTheme
import br.com.cyrivio.util.hasPermission
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Set during super.onCreate by Hilt_MainActivity's injection, so it is ready before setContent
     * reads it.
     */
    @Inject lateinit var prefs: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CyriVioTheme {
                // null until the stored flag is read, so neither screen flashes before it is known.
                when (prefs.onboardingDone.collectAsState(initial = null).value) {
                    // The write runs in lifecycleScope and is cancelled with the activity. The
                    // screen changes only when onboardingDone emits true, not at the moment of the
                    // click.
                    false -> OnboardingScreen(onFinish = { lifecycleScope.launch { prefs.setOnboardingDone(true) } })
                    true -> {
                        // Composed beside the nav host for as long as onboarding is done. Its
                        // remembered flags keep a dismissed dialog from coming back on
                        // recomposition.
                        PedidoDePermissoes()
                        CyriVioNavHost()
                    }
                    null -> Unit
                }
            }
        }
    }
}

/** Pede localização (e, do Android 13 em diante, notificações) explicando o motivo antes. */
@Composable
private fun PedidoDePermissoes() {
    val context = LocalContext.current
    // Starts true only when fine location is not yet granted, so a user who already allowed it
    // never sees the rationale. remember keeps this check from running again on recomposition.
    var explicar by remember { mutableStateOf(!context.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) }
    var negada by remember { mutableStateOf(false) }
    // Only the fine-location answer decides the denial notice, and coarse or notification answers
    // are ignored. A result missing that key also counts as refused, because null != true.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { r ->
        negada = r[Manifest.permission.ACCESS_FINE_LOCATION] != true
    }
    if (explicar) {
        // Dismissing the rationale just hides it and requests nothing. Confirming asks for both
        // location permissions. On API 32 and below, takeIf yields null and listOfNotNull drops
        // POST_NOTIFICATIONS.
        AlertDialog(
            onDismissRequest = { explicar = false },
            text = { Text(stringResource(R.string.permission_location_rationale)) },
            confirmButton = {
                TextButton(onClick = {
                    explicar = false
                    launcher.launch(
                        listOfNotNull(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.POST_NOTIFICATIONS.takeIf { Build.VERSION.SDK_INT >= 33 },
                        ).toTypedArray(),
                    )
                }) { Text("Permitir") }
            },
        )
    }
    if (negada) {
        AlertDialog(
            onDismissRequest = { negada = false },
            text = { Text(stringResource(R.string.permission_denied_message)) },
            confirmButton = { TextButton(onClick = { negada = false }) { Text("OK") } },
        )
    }
}
