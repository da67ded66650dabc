package br.com.cyrivio.location

import android.content.Context
import android.location.Location
import android.os.Looper
import br.com.cyrivio.sensors.AlgorithmConfig
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Provedor GPS COMPARTILHADO.
 *
 * Existe um único fluxo GPS, ligado sob demanda (ref-count: o primeiro componente
 * a ligar inicia o fluxo, o último a desligar encerra) e compartilhado por quem
 * precisar.
 */
@Singleton
class LocationProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val fusedLocationClient: FusedLocationProviderClient
) {

    private val _location = MutableStateFlow<Location?>(null)
    /** Última leitura do GPS compartilhado (null se ainda não há/GPS desligado). */
    val location: StateFlow<Location?> = _location

    /** Alta precisão, intervalo de 1s. */
    private val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, AlgorithmConfig.LOCATION_INTERVAL_MS).build()

    /**
     * Counts start() calls not yet matched by stop(). It is only changed inside the synchronized
     * start() and stop().
     */
    private var usos = 0

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { nova ->
                val anterior = _location.value
                // Quando o GPS não informa velocidade (ou informa 0), calcula pela
                // distância/tempo em relação à fix anterior, se ela for recente (até 3s)
                // e o deslocamento for de pelo menos 3 m.
                if ((!nova.hasSpeed() || nova.speed == 0f) && anterior != null) {
                    val dt = nova.time - anterior.time
                    // A zero or negative gap would divide by zero or give a nonsense speed. A
                    // previous fix older than 3 s is not used as a reference.
                    if (dt in 1..3000) {
                        val d = nova.distanceTo(anterior)
                        // For example, 12 m in 1500 ms gives 12 / 1.5 = 8 m/s. A move under 3 m
                        // counts as position noise, and the reported speed is kept.
                        if (d >= 3f) nova.speed = d / (dt / 1000f)
                    }
                }
                _location.value = nova
            }
        }
    }

    /** Última leitura do GPS compartilhado (null se ainda não há/GPS desligado). */
    fun getCurrentLocation(): Location? = _location.value

    /** Liga o GPS compartilhado (no-op se outro componente já o tiver ligado). */
    @Synchronized
    fun start() {
        usos++
        if (usos > 1) return
        // Only the first caller registers. Results are delivered on the main looper, so _location
        // is written from there.
        fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
    }

    /** Desliga o GPS compartilhado quando o último componente que o usa o libera. */
    @Synchronized
    fun stop() {
        // Clamped so that an unmatched stop() cannot push the count below zero and break the
        // start/stop pairing.
        if (usos > 0) usos--
        if (usos > 0) return
        fusedLocationClient.removeLocationUpdates(callback)
        // Cleared so that isLocationFresh() returns false and the next session's first fix has no
        // old fix to derive speed from.
        _location.value = null
    }

    /** True se a última leitura tem menos de [AlgorithmConfig.LOCATION_STALENESS_MS] de idade. */
    fun isLocationFresh(): Boolean {
        val last = _location.value ?: return false
        return System.currentTimeMillis() - last.time < AlgorithmConfig.LOCATION_STALENESS_MS
    }
}
