/*
 * A foreground service, driven by start and stop intent actions, sends the bus's location to the
 * central server every INTERVALO_MS while a trip is active. ACTION_START promotes the service to
 * the foreground with a persistent notification, marks the shared MotoristaState as running,
 * starts the location provider and launches a loop that calls onibusTick. Each tick skips missing
 * or stale fixes and records either a sent position or a connection error in that state. A false
 * reply from the server ends the loop and the service. ACTION_STOP clears the trip state and tears
 * down location updates and the notification.
 */
package br.com.cyrivio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.lifecycleScope
import br.com.cyrivio.MainActivity
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.enviarPosicaoOnibus
import br.com.cyrivio.location.LocationProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Bolha do motorista enquanto o ônibus está "em viagem".
 *
 * Não é navegação: este serviço só faz duas coisas — mostrar uma bolha fixa
 * e enviar a posição do ônibus à central a cada 15 s. Desligar a bolha
 * para a publicação.
 */
@AndroidEntryPoint
class MotoristaService : Hilt_MotoristaService() {

    @Inject lateinit var api: ApiClient
    @Inject lateinit var locationProvider: LocationProvider
    @Inject lateinit var prefs: AppPreferences

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            // Missing extras become empty strings, which buildNotification then leaves out of the
            // text.
            ACTION_START -> iniciar(
                linha = intent.getStringExtra(EXTRA_LINHA).orEmpty(),
                prefixo = intent.getStringExtra(EXTRA_PREFIXO).orEmpty()
            )
            ACTION_STOP -> parar()
        }
        return START_NOT_STICKY
    }

    private fun iniciar(linha: String, prefixo: String) {
        try {
            // If this throws, only the error message is published and the service stops, so the
            // state is never set to running and neither location updates nor the loop start.
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                buildNotification(linha, prefixo),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                } else {
                    0
                }
            )
        } catch (_: Exception) {
            // Sem primeiro plano a viagem não começa.
            state.semConexao()
            stopSelf()
            return
        }
        state.iniciar(linha, prefixo)
        locationProvider.start()
        // The tick runs before the delay, so the first position goes out at once and later ones
        // follow about 15 s plus each tick's own duration. The loop also ends if the lifecycle
        // scope is cancelled.
        lifecycleScope.launch {
            val deviceId = prefs.deviceId()
            while (isActive) {
                if (!onibusTick(deviceId)) return@launch
                delay(INTERVALO_MS)
            }
        }
    }

    private fun parar() {
        state.encerrar()
        pararSemLimparEstado()
    }

    /**
     * Unlike parar, this leaves the state untouched, so the central's closing message set just
     * before stays visible.
     */
    private fun pararSemLimparEstado() {
        locationProvider.stop()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Publica a última localização conhecida. Sem localização recente nada é
     * enviado e nenhum erro é mostrado. Retorna false quando a central
     * encerrou a viagem e o envio deve parar.
     */
    private suspend fun onibusTick(deviceId: String): Boolean {
        val location = locationProvider.getCurrentLocation()
        // Returning true keeps the loop alive, and a skipped tick changes neither the counter nor
        // the message.
        if (location == null || !locationProvider.isLocationFresh()) {
            return true
        }
        try {
            val enviado = api.enviarPosicaoOnibus(
                deviceId,
                location.latitude,
                location.longitude,
                location.speed
            )
            // The stored line is cleared and false is returned so the loop exits after the service
            // is stopped.
            if (!enviado) {
                // A central encerrou a viagem.
                prefs.setOnibusLinha("")
                state.encerradaPelaCentral()
                pararSemLimparEstado()
                return false
            } else {
                state.posicaoEnviada()
            }
        } catch (_: Exception) {
            // The loop continues. The next successful send clears this message through
            // posicaoEnviada.
            state.semConexao()
        }
        return true
    }

    private fun buildNotification(linha: String, prefixo: String): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Modo motorista",
            NotificationManager.IMPORTANCE_LOW // o ícone persiste, o som não toca
        ).apply { setShowBadge(false) }
        manager.createNotificationChannel(channel)
        val abrirApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        // With linha "101" and a blank prefixo the text is "Enviando a posição à central · 101".
        val texto = buildString {
            append("Enviando a posição à central")
            if (linha.isNotBlank()) append(" · ").append(linha)
            if (prefixo.isNotBlank()) append(" · carro ").append(prefixo)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Ônibus em viagem")
            .setContentText(texto)
            .setSmallIcon(android.R.drawable.ic_menu_directions)
            .setContentIntent(abrirApp)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_START = "br.com.cyrivio.onibus.START"
        const val ACTION_STOP = "br.com.cyrivio.onibus.STOP"
        const val EXTRA_LINHA = "linha"
        const val EXTRA_PREFIXO = "prefixo"

        const val CHANNEL_ID = "motorista_channel"
        const val NOTIFICATION_ID = 1002
        const val INTERVALO_MS = 15_000L

        /**
         * The state is held in the companion, so observers can read it independently of any single
         * service instance.
         */
        val state = MotoristaState()
    }
}
