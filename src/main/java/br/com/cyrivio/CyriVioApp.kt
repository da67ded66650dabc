/*
 * Application entry point that plugs Hilt's worker factory into WorkManager and, on every start,
 * reads the upload preferences in a background coroutine so that periodic upload is scheduled only
 * when it is enabled.
 */
package br.com.cyrivio

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.sync.UploadScheduler
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltAndroidApp
class CyriVioApp : Hilt_CyriVioApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var prefs: AppPreferences

    /**
     * Built from the injected factory, and a new configuration is built on each access of this
     * property.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        super.onCreate()
        // Reagenda o upload periódico sempre que o app inicia.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // first() reads the stored value once rather than collecting it, so later preference
            // changes are not rescheduled from here.
            val ativo = prefs.uploadEnabled.first()
            if (ativo) {
                UploadScheduler.schedulePeriodic(
                    this@CyriVioApp,
                    wifiOnly = prefs.wifiOnly.first(),
                )
            }
        }
    }
}
