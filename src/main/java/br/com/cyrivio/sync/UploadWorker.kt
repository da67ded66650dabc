/*
 * Background job that pushes locally stored data to the server, but only while upload is enabled
 * in preferences. Unsynced readings are taken from the DAO in batches and sent as segments until
 * the server reports it has no segment support; after that, raw readings are sent for the rest of
 * this run. Queued impacts and pavement assessments go next, then old synced readings are purged,
 * then pothole photos are sent. Each item is marked or removed only after its upload returns, so
 * an exception leaves the rest for the retry.
 */
package br.com.cyrivio.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.cyrivio.data.local.dao.ComfortReadingDao
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.ServerSemSegmentosException
import br.com.cyrivio.data.remote.uploadPothole
import br.com.cyrivio.data.remote.uploadReadings
import br.com.cyrivio.data.remote.uploadSegments
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first

class UploadWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val dao: ComfortReadingDao,
    private val prefs: AppPreferences,
    private val api: ApiClient,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Returning success rather than retry when upload is disabled stops WorkManager from
        // rescheduling this run.
        if (!prefs.uploadEnabled.first()) return Result.success()
        val deviceId = prefs.deviceId()

        return try {
            // ── Upload de leituras em lotes ──────────────────────────────
            var legacy = false
            // The legacy flag lives only for this run, so every new run tries segments again
            // first.
            while (true) {
                val batch = dao.getUnsynced(BATCH_SIZE)
                if (batch.isEmpty()) break

                if (!legacy) {
                    // Tenta primeiro o envio por segmentos
                    try {
                        val segments = SegmentBuilder.build(batch)
                        api.uploadSegments(deviceId, segments)
                    } catch (e: ServerSemSegmentosException) {
                        // Servidor sem suporte a segmentos — fallback definitivo
                        api.uploadReadings(deviceId, batch)
                        // The batch that caused the fallback was already resent as readings in the
                        // catch, so it is still marked synced below; if that resend throws, the
                        // outer catch handles it.
                        legacy = true
                    }
                } else {
                    // Fallback legado para lotes subsequentes
                    api.uploadReadings(deviceId, batch)
                }

                // A crash between upload and marking means this batch is sent again on the next
                // run.
                dao.markSynced(batch.map { it.id })
                // A short batch means the DAO had nothing left, which saves one query; exactly
                // 2000 pending rows needs a second query that comes back empty.
                if (batch.size < BATCH_SIZE) break
            }

            // ── Upload de impactos ───────────────────────────────────────
            val impactos = ImpactQueue.pendentes(applicationContext)
            if (impactos.isNotEmpty()) {
                val veiculo = prefs.veiculo.first()
                api.uploadImpactos(deviceId, veiculo, impactos)
                ImpactQueue.descartar(applicationContext, impactos.size)
            }

            // ── Upload de avaliações de pavimento ────────────────────────
            val pavimentos = PavimentoQueue.pendentes(applicationContext)
            if (pavimentos.isNotEmpty()) {
                val veiculo = prefs.veiculo.first()
                api.uploadPavimento(deviceId, veiculo, pavimentos)
                PavimentoQueue.descartar(applicationContext, pavimentos.size)
            }

            // ── Retenção: deleta leituras sincronizadas com > 180 dias ───
            val cutoff = System.currentTimeMillis() - ComfortReadingDao.RETENTION_DAYS * 24 * 3600 * 1000
            // RETENTION_DAYS is a Long, which keeps the product in Long: 180 days is 15,552,000,000
            // ms, which is more than Int can hold.
            dao.deleteSyncedBefore(cutoff)

            // ── Upload de fotos de buraco ────────────────────────────────
            for (foto in PhotoQueue.listPending(applicationContext)) {
                api.uploadPothole(
                    deviceId = deviceId,
                    lat = foto.meta.lat,
                    lon = foto.meta.lon,
                    ts = foto.meta.ts,
                    jpegBytes = foto.jpg.readBytes(),
                    origem = foto.meta.origemOuPadrao,
                )
                // A failure partway through the loop keeps the photo that failed and every later
                // one for the next run.
                PhotoQueue.remove(foto)
            }
            Result.success()
        } catch (e: Exception) {
            // runAttemptCount starts at 0, so counts 0 to 4 retry and count 5 fails, giving six
            // runs in total.
            if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else Result.failure()
        }
    }

    companion object {
        private const val MAX_ATTEMPTS = 5
        private const val BATCH_SIZE = 2000
    }
}
