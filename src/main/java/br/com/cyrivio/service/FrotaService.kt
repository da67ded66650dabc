/*
 * Keeps a foreground location service running that, after ACTION_START, sends the device position
 * to the central server about every 15 seconds through api.enviarPosicaoFrota. Progress is
 * reported through the single FrotaState held in the companion object. onStartCommand passes the
 * intent action to iniciar or parar. iniciar must enter the foreground first, and only then starts
 * the location provider and launches the send loop in lifecycleScope. The loop skips a cycle when
 * no fresh location exists, counts each successful send, and flags a failure but keeps going. When
 * the server reports that the device is no longer linked, it clears the fleet preferences and
 * shuts the service down.
 */
package br.com.cyrivio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.lifecycleScope
import br.com.cyrivio.MainActivity
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.enviarPosicaoFrota
import br.com.cyrivio.location.LocationProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Serviço de frota: envia a posição para a central em intervalos regulares enquanto
 * o operador está em serviço (viatura / escolar / público).
 */
@AndroidEntryPoint
class FrotaService : Hilt_FrotaService() {

    @Inject lateinit var locationProvider: LocationProvider
    @Inject lateinit var api: ApiClient
    @Inject lateinit var prefs: AppPreferences

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent or an unknown action changes nothing.
        when (intent?.action) {
            // Missing extras default to type "viatura", an empty prefix and the label "Veículo".
            ACTION_START -> iniciar(
                tipo = intent.getStringExtra(EXTRA_TIPO) ?: "viatura",
                prefixo = intent.getStringExtra(EXTRA_PREFIXO) ?: "",
                rotulo = intent.getStringExtra(EXTRA_ROTULO) ?: "Veículo",
            )
            ACTION_STOP -> parar()
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // tracking resumes only after a new ACTION_START.
        return START_NOT_STICKY
    }

    private fun iniciar(tipo: String, prefixo: String, rotulo: String) {
        try {
            // On Q and later the location foreground type is passed, and earlier versions pass 0.
            // If the platform refuses, the state is flagged and the service stops before location
            // or the loop start.
            ServiceCompat.startForeground(
                this, NOTIFICATION_ID, buildNotification(tipo, prefixo, rotulo),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0,
            )
        } catch (e: Exception) {
            // Não foi possível entrar em primeiro plano: sinaliza e encerra.
            state.semConexao()
            stopSelf()
            return
        }
        // State is marked running only after entering the foreground succeeded.
        state.iniciar(tipo, prefixo, rotulo)
        locationProvider.start()

        // The coroutine follows the service lifecycle, so destroying the service cancels it at the
        // isActive check or inside delay.
        lifecycleScope.launch {
            val deviceId = prefs.deviceId()
            while (isActive) {
                val loc = locationProvider.getCurrentLocation()
                // With a null or stale location the cycle sends nothing, leaves the state
                // untouched and just waits.
                if (loc != null && locationProvider.isLocationFresh()) {
                    try {
                        val vinculado = api.enviarPosicaoFrota(
                            deviceId, loc.latitude, loc.longitude,
                        )
                        // A false answer means the device is unlinked. The four fleet fields are
                        // blanked, and pararSemLimparEstado is used instead of parar so the unlink
                        // message set by desvinculado stays.
                        if (!vinculado) {
                            // Aparelho não está mais vinculado: limpa a frota e desliga.
                            prefs.setFrota("", "", "", "")
                            state.desvinculado()
                            pararSemLimparEstado()
                            return@launch
                        }
                        state.posicaoEnviada()
                    } catch (e: Exception) {
                        // Any failure only sets the message, so the send counter is unchanged and
                        // the next cycle retries.
                        state.semConexao()   // mantém tentando nos próximos ciclos
                    }
                }
                // Cycles are at least 15000 ms apart, plus the time the location read and the
                // request take, so there are at most four sends per minute.
                delay(INTERVALO_MS)
            }
        }
    }

    /**
     * A requested stop clears type and running but keeps the counter, prefix and label.
     */
    private fun parar() {
        state.encerrar()
        pararSemLimparEstado()
    }

    private fun pararSemLimparEstado() {
        locationProvider.stop()
        // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun buildNotification(
        tipo: String,
        prefixo: String,
        rotulo: String,
    ): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists with the same ID does not reset it, so calling
        // this on every start is harmless. IMPORTANCE_LOW shows the notification without sound.
        val canal = NotificationChannel(
            CHANNEL_ID, "Monitoramento de frota", NotificationManager.IMPORTANCE_LOW,
        )
        canal.setShowBadge(false)
        manager.createNotificationChannel(canal)

        val abrir = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        // "publico" and "escolar" get bus titles, and any other value, including the default
        // "viatura", gets the vehicle title.
        val titulo = when (tipo) {
            "publico" -> "Ônibus em serviço"
            "escolar" -> "Ônibus escolar em serviço"
            else -> "Viatura em serviço"
        }
        val texto = buildString {
            append("Enviando a posição à central")
            // With prefix "12" the text becomes "Enviando a posição à central · 12", and a blank
            // prefix adds no separator.
            if (prefixo.isNotBlank()) append(" · ").append(prefixo)
        }
        val icone = if (tipo == "viatura")
            android.R.drawable.ic_menu_mylocation
        else android.R.drawable.ic_menu_directions

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(titulo)
            .setContentText(texto)
            .setSmallIcon(icone)
            .setContentIntent(abrir)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_START = "br.com.cyrivio.frota.START"
        const val ACTION_STOP = "br.com.cyrivio.frota.STOP"
        const val EXTRA_TIPO = "tipo"
        const val EXTRA_PREFIXO = "prefixo"
        const val EXTRA_ROTULO = "rotulo"

        const val CHANNEL_ID = "frota_channel"
        const val NOTIFICATION_ID = 1003
        // Frequência de envio à central.
        const val INTERVALO_MS = 15_000L

        /**
         * One instance outlives each service instance, so observers keep the last counts and
         * message after a stop.
         */
        val state = FrotaState()
    }
}
