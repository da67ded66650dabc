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
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import br.com.cyrivio.MainActivity
import br.com.cyrivio.R
import br.com.cyrivio.camera.PotholeCamera
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.domain.repository.ReadingRepository
import br.com.cyrivio.location.LocationProvider
import br.com.cyrivio.sensors.AlgorithmConfig
import br.com.cyrivio.sensors.ComfortAlgorithm
import br.com.cyrivio.sensors.SensorDataCollector
import br.com.cyrivio.sensors.SensorWindow
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

@AndroidEntryPoint
class MeasurementService : Hilt_MeasurementService() {

    @Inject lateinit var sensorCollector: SensorDataCollector
    @Inject lateinit var locationProvider: LocationProvider
    @Inject lateinit var algorithm: ComfortAlgorithm
    @Inject lateinit var repository: ReadingRepository
    @Inject lateinit var camera: PotholeCamera
    @Inject lateinit var prefs: AppPreferences

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Modo moto: picos vão para a fila de impactos e as leituras não são salvas.
    @Volatile private var modoMoto = false

    // Último disparo de foto visual no caminho legado (base do cooldown).
    @Volatile private var ultimoBuracoVisualTs = 0L
    private val janelaImpacto = br.com.cyrivio.urbanvision.ImpactWindow()
    private var rastreador: br.com.cyrivio.urbanvision.EventTracker? = null
    private val gpsTrack = br.com.cyrivio.urbanvision.GpsTrack()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            ACTION_START -> startMeasurement()
            ACTION_STOP -> stopMeasurement()
        }
        // The service is not recreated with a null intent after being killed. A null intent
        // matches neither action anyway.
        return START_NOT_STICKY
    }

    private fun startMeasurement() {
        // Se o sistema recusar a promoção a foreground, o serviço não mede e encerra.
        try {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                buildNotification(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                else 0,
            )
        } catch (e: Exception) {
            // If the foreground promotion is refused, the service never measures and state.running
            // stays false.
            state.setRunning(false)
            stopSelf()
            return
        }
        state.setRunning(true)
        sensorCollector.start()
        locationProvider.start()

        // Lê o tipo de veículo e liga a câmera se estiver habilitada nas preferências.
        lifecycleScope.launch {
            modoMoto = prefs.veiculo.first() == "moto"
            // This must run before iniciarCameraSeLigada, which wraps whatever onImpacto holds at
            // that time.
            if (modoMoto) registrarImpactosDeMoto()
            iniciarCameraSeLigada()
        }

        // Análise a cada 2s
        lifecycleScope.launch {
            while (isActive) {
                // The delay comes first, so the first window covers 2 s of samples.
                delay(AlgorithmConfig.WINDOW_DURATION_MS)
                // The sample buffer is reset on every tick, so a window holds only its own 2 s;
                // a tick skipped for missing or stale location drops its samples.
                val samples = sensorCollector.getWindowAndReset()
                val location = locationProvider.getCurrentLocation() ?: continue
                // Speed está no m/s do GPS
                if (!locationProvider.isLocationFresh()) continue
                if (samples.isEmpty()) continue
                val window = SensorWindow(
                    samples = samples,
                    durationMs = AlgorithmConfig.WINDOW_DURATION_MS,
                    latitude = location.latitude,
                    longitude = location.longitude,
                    speedMs = location.speed,
                    timestamp = System.currentTimeMillis(),
                    accuracyM = if (location.hasAccuracy()) location.accuracy else 0f,
                )
                val reading = algorithm.analyze(window)
                // A null result leaves state.reading holding the previous reading and only updates
                // noData.
                if (reading == null) {
                    // Sem leitura: registra só a velocidade no estado.
                    state.setNoData(window.speedMs)
                } else {
                    // Modo moto: a leitura não é salva no repositório.
                    if (!modoMoto) repository.insert(reading)
                    state.setReading(reading)
                }
            }
        }
    }

    /** Modo moto: cada pico a partir de 5 com GPS recente vai para a fila de impactos. */
    private fun registrarImpactosDeMoto() {
        sensorCollector.onImpacto = { pico ->
            if (pico >= AlgorithmConfig.MOTO_PICO_MIN_MS2) {
                val loc = locationProvider.getCurrentLocation()
                if (loc != null && locationProvider.isLocationFresh()) {
                    br.com.cyrivio.sync.ImpactQueue.enfileirar(
                        applicationContext,
                        br.com.cyrivio.sync.ImpactoPendente(
                            ts = System.currentTimeMillis(),
                            lat = loc.latitude,
                            lon = loc.longitude,
                            picoMs2 = pico,
                            speedMs = loc.speed,
                        ),
                    )
                    state.setImpacto(pico)
                }
            }
        }
    }

    /**
     * Liga a câmera durante a medição se habilitada nas preferências. O FGS é promovido
     * também com o tipo CAMERA. Sem permissão ou com o FGS recusado, segue sem câmera.
     */
    private suspend fun iniciarCameraSeLigada() {
        // Basta uma das duas opções estar ligada.
        val detector = prefs.cameraTempoReal.first()
        val piloto = prefs.cameraAuto.first()
        if (!piloto && !detector) return
        // Without camera permission the measurement continues without a camera.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            != android.content.pm.PackageManager.PERMISSION_GRANTED) return
        try {
            // Below Q no camera type is requested. Calling startForeground again with the same ID
            // updates the running service's types.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(
                    this,
                    NOTIFICATION_ID,
                    buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
                )
            }
        } catch (e: Exception) {
            // FGS com câmera recusado: segue sem câmera.
            return
        }
        // If the camera fails to start, no camera callback is set and onImpacto is not chained. In
        // moto mode only the moto callback stays.
        if (!camera.iniciar(this)) return
        state.setCameraAtiva(true)
        if (detector) {
            if (prefs.urbanVision.first()) {
                // Pipeline por evento: alimenta o gpsTrack, rastreia as detecções e
                // fotografa os eventos confirmados.
                rastreador = br.com.cyrivio.urbanvision.EventTracker()
                alimentarGpsTrack()
                camera.onDeteccoes = { achados -> pipelineUrbanVision(achados) }
            } else {
                camera.onDeteccoes = { achados -> caminhoLegado(achados) }
            }
        }
        // Classificação de pavimento: só entra leitura definida, com GPS recente, em
        // movimento e com boa precisão.
        camera.onPavimento = { leitura ->
            if (leitura.classe != br.com.cyrivio.camera.PavimentoClassifier.Classe.INDEFINIDO) {
                val loc = locationProvider.getCurrentLocation()
                // Only fixes at 1.4 m/s or more with accuracy of 25 m or better are queued, along
                // with a defined class.
                if (loc != null && locationProvider.isLocationFresh() &&
                    loc.speed >= AlgorithmConfig.MIN_SPEED_MS && loc.accuracy <= AlgorithmConfig.MAX_ACCURACY_M
                ) {
                    br.com.cyrivio.sync.PavimentoQueue.enfileirar(
                        applicationContext,
                        br.com.cyrivio.sync.PavimentoPendente(
                            ts = System.currentTimeMillis(),
                            lat = loc.latitude,
                            lon = loc.longitude,
                            classe = if (leitura.classe
                                == br.com.cyrivio.camera.PavimentoClassifier.Classe.ASFALTO
                            ) "asfalto" else "terra",
                            razaoRB = leitura.razaoRB,
                            brilho = leitura.brilho,
                            speedMs = loc.speed,
                        ),
                    )
                }
            }
        }
        // Encadeia o callback de impacto existente: com rastreador, o pico vai para a janela
        // de impactos; senão, fotografa na hora.
        val impactoAntigo = sensorCollector.onImpacto
        // impactoAntigo is read at this moment, so the moto callback installed earlier in the same
        // coroutine keeps running before the camera logic. Calling iniciarCameraSeLigada before
        // registrarImpactosDeMoto would drop it.
        sensorCollector.onImpacto = if (rastreador != null) {
            { pico ->
                impactoAntigo?.invoke(pico)
                janelaImpacto.registrar(System.currentTimeMillis(), pico)
            }
        } else {
            { pico ->
                impactoAntigo?.invoke(pico)
                fotografarPorImpacto(pico)
            }
        }
    }

    /** Captura sob demanda e enfileira a foto com a posição GPS. */
    private fun fotografarPorImpacto(pico: Float) {
        val loc = locationProvider.getCurrentLocation() ?: return
        if (!locationProvider.isLocationFresh()) return
        val meta = br.com.cyrivio.sync.PendingPhotoMeta(
            lat = loc.latitude,
            lon = loc.longitude,
            ts = System.currentTimeMillis(),
        )
        appScope.launch {
            val jpeg = camera.capturar() ?: return@launch
            br.com.cyrivio.sync.PhotoQueue.enqueue(applicationContext, jpeg, meta)
            state.setFotoAutomatica(pico)
        }
    }

    /** Caminho sem urbanVision: no máximo uma foto visual por cooldown, em movimento e
     *  com GPS recente. */
    private fun caminhoLegado(achados: List<br.com.cyrivio.urbanvision.RawDetection>) {
        // Usa a primeira detecção do frame.
        val melhor = achados.firstOrNull() ?: return
        val agora = System.currentTimeMillis()
        val loc = locationProvider.getCurrentLocation()
        // 1.4 m/s is about 5 km/h. Below that the frame is ignored, and the cooldown is not
        // touched.
        if (agora - ultimoBuracoVisualTs >= COOLDOWN_BURACO_MS &&
            loc != null && locationProvider.isLocationFresh() &&
            loc.speed >= AlgorithmConfig.MIN_SPEED_MS // parado não conta
        ) {
            // The cooldown starts before the capture, so a capture that returns null still blocks
            // photos for 8 s. With the last photo at 10_000, the next one is allowed from 18_000.
            ultimoBuracoVisualTs = agora
            val meta = br.com.cyrivio.sync.PendingPhotoMeta(
                lat = loc.latitude, lon = loc.longitude, ts = agora,
                origem = "visual",
            )
            appScope.launch {
                val jpeg = camera.capturar() ?: return@launch
                br.com.cyrivio.sync.PhotoQueue.enqueue(applicationContext, jpeg, meta)
                state.setFotoVisual(melhor.confianca)
            }
        }
    }

    /** Pipeline urbanVision: registra os eventos confirmados pelo rastreador, só em movimento. */
    private fun pipelineUrbanVision(achados: List<br.com.cyrivio.urbanvision.RawDetection>) {
        // After stopMeasurement this is null, so late detections are ignored.
        val tracker = rastreador ?: return
        val eventos = tracker.processar(achados, System.currentTimeMillis())
        if (eventos.isEmpty()) return
        // With no location the speed counts as 0 and the events are dropped. The tracker has
        // already consumed them at this point.
        val velNaTela = locationProvider.getCurrentLocation()?.speed ?: 0f
        if (velNaTela < AlgorithmConfig.MIN_SPEED_MS) return
        for (evento in eventos) registrarEvento(evento)
    }

    /** Fotografa o evento confirmado na posição do GPS no instante do melhor frame. O tipo é
     *  "impacto" se houver pico em [último visto .. +900 ms]. GPS de qualidade ruim é
     *  descartado. */
    private fun registrarEvento(evento: br.com.cyrivio.urbanvision.ConfirmedEvent) {
        // The photo uses the position from the track at the time of the best frame, not the
        // current fix. If there is no position for that time, nothing is recorded.
        val gps = gpsTrack.posicaoEm(evento.melhorDeteccao.tsFrame) ?: return
        if (gps.qualidade == br.com.cyrivio.urbanvision.LocationQuality.RUIM) return
        appScope.launch {
            val jpeg = camera.capturar() ?: return@launch
            // Espera a janela de impacto fechar antes de consultar o pico.
            val restante = JANELA_IMPACTO_MS - (System.currentTimeMillis() - evento.ultimoVistoTs)
            // The photo is taken first, and only then does the code wait for the impact window to
            // close. For example, if the event was last seen at 10_000 ms and the capture finishes
            // at 10_300 ms, it waits 600 ms. If the capture took longer than 900 ms, there is no
            // wait.
            if (restante > 0) delay(restante)
            // The peak is looked up in [ultimoVistoTs, ultimoVistoTs + 900]. It covers only peaks
            // that janelaImpacto recorded, so without the chained callback it never sees any.
            val pico = janelaImpacto.picoEntre(
                evento.ultimoVistoTs,
                evento.ultimoVistoTs + JANELA_IMPACTO_MS,
            )
            val meta = br.com.cyrivio.sync.PendingPhotoMeta(
                lat = gps.lat,
                lon = gps.lon,
                ts = evento.melhorDeteccao.tsFrame,
                // Sem pico na janela, a foto sobe como "visual".
                origem = if (pico > 0f) "impacto" else "visual",
            )
            br.com.cyrivio.sync.PhotoQueue.enqueue(applicationContext, jpeg, meta)
            state.setFotoVisual(evento.confianca)
        }
    }

    /** Cada fix GPS atualiza a velocidade da câmera e o histórico de posições. */
    private fun alimentarGpsTrack() {
        lifecycleScope.launch {
            locationProvider.location.collect { loc ->
                if (loc == null) return@collect
                camera.velocidadeMs = loc.speed
                gpsTrack.adicionar(
                    br.com.cyrivio.urbanvision.GpsSample(
                        ts = loc.time,
                        lat = loc.latitude,
                        lon = loc.longitude,
                        accuracyM = if (loc.hasAccuracy()) loc.accuracy else 999f,
                        speedMs = loc.speed,
                        bearingDeg = if (loc.hasBearing()) loc.bearing else 0f,
                        altitudeM = if (loc.hasAltitude()) loc.altitude else null,
                    ),
                )
            }
        }
    }

    private fun stopMeasurement() {
        // The callback is removed before the stores are cleared, so new peaks stop arriving from
        // this path.
        sensorCollector.onImpacto = null
        rastreador?.limpar()
        rastreador = null
        gpsTrack.limpar()
        janelaImpacto.limpar()
        camera.parar()
        sensorCollector.stop()
        locationProvider.stop()
        state.setRunning(false)
        // Ao encerrar, dispara o envio pendente se o upload estiver habilitado.
        val ctx = applicationContext
        // appScope is used here instead of lifecycleScope, because stopSelf below leads to
        // destroy, which cancels lifecycleScope. ctx is captured before that happens.
        appScope.launch {
            if (prefs.uploadEnabled.first()) {
                val wifiOnly = prefs.wifiOnly.first()
                br.com.cyrivio.sync.UploadScheduler.uploadNow(ctx, wifiOnly)
            }
        }
        // This removes the ongoing notification together with the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun buildNotification(): Notification {
        // Creating a channel with an existing ID does not duplicate it, so this can run on every
        // call.
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        )
        channel.setShowBadge(false)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)

        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
        val tapIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(getString(R.string.notification_text))
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentIntent(tapIntent)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_START = "br.com.cyrivio.START"
        const val ACTION_STOP = "br.com.cyrivio.STOP"
        const val CHANNEL_ID = "measurement_channel"
        const val NOTIFICATION_ID = 1001
        /** Intervalo mínimo entre fotos visuais no caminho legado. */
        const val COOLDOWN_BURACO_MS = 8_000L
        /** Janela após o último avistamento do evento em que um pico conta como impacto. */
        const val JANELA_IMPACTO_MS = 900L
        /** Estado observável da medição. */
        val state = MeasurementState()
    }
}
