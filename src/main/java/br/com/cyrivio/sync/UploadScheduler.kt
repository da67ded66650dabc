package br.com.cyrivio.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Agenda o [UploadWorker]: periódico (a cada 6h) + one-shot "Enviar agora".
 * Sempre com a máscara de rede já aplicada: Wi-Fi-only ⇒ UNMETERED.
 */
object UploadScheduler {

    private const val PERIODIC_WORK = "upload_periodic"
    private const val ONESHOT_WORK = "upload_oneshot"

    private fun constraints(wifiOnly: Boolean) = Constraints.Builder()
        .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
        .build()

    /** Liga/atualiza o trabalho periódico conforme a preferência de Wi-Fi-only. */
    fun schedulePeriodic(context: Context, wifiOnly: Boolean) {
        val request = PeriodicWorkRequest.Builder(UploadWorker::class.java, 6, TimeUnit.HOURS)
            .setConstraints(constraints(wifiOnly))
            // The first period runs 6 h from now; the immediate upload is the one-shot's.
            .setInitialDelay(6, TimeUnit.HOURS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
            .build()
        // UPDATE changes the existing periodic work's constraints in place, so toggling Wi-Fi-only
        // never leaves a second periodic job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request
        )
    }

    /** "Enviar agora": dispara um envio imediato, substituindo um já enfileirado. */
    fun uploadNow(context: Context, wifiOnly: Boolean) {
        val request = OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .setConstraints(constraints(wifiOnly))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .build()
        // REPLACE cancels any pending or running one-shot first, so repeated taps leave a single
        // upload. It uses a different name from the periodic work, so the periodic schedule is
        // unaffected.
        WorkManager.getInstance(context).enqueueUniqueWork(
            ONESHOT_WORK, ExistingWorkPolicy.REPLACE, request
        )
    }

    /** Para o trabalho periódico. */
    fun cancelPeriodic(context: Context) {
        // Only the periodic work is cancelled; a queued one-shot still runs.
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK)
    }
}
