/*
 * Runs UploadWorker.doWork on a worker built by the app's workerFactory, as WorkManager would
 * build it, against StubServer. Before each run the test writes readings into Room and items onto
 * ImpactQueue, PavimentoQueue and PhotoQueue. Outcomes are checked through Result.success, retry
 * or failure, the server's recorded lists, Room's unsynced rows and the queues. NAME_ASCENDING
 * fixes the run order, which puts z, the test that stops the server, last.
 */
package br.com.cyrivio.sync

import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker.Result
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import br.com.cyrivio.app
import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import br.com.cyrivio.comDao
import com.google.common.util.concurrent.ListenableFuture
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** The worker as the app's HiltWorkerFactory builds it for WorkManager, run against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class UploadWorkerTest {
    private val server = StubServer.local()

    @Before
    fun setUp() = runBlocking<Unit> {
        app().prefs.setUploadEnabled(true)
        // Before every test uploads are on and the vehicle is moto; c turns uploads off itself.
        app().prefs.setVeiculo("moto")
    }

    /**
     * tentativa becomes the run attempt count in WorkerParameters, which z varies to reach retry
     * and failure.
     */
    private fun worker(tentativa: Int = 0): UploadWorker {
        val ex = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), tentativa, 0, ex,
            Dispatchers.Default, WorkManagerTaskExecutor(ex), app().workerFactory,
            ProgressUpdater { _, _, _ -> error("unused") as ListenableFuture<Void> },
            ForegroundUpdater { _, _, _ -> error("unused") as ListenableFuture<Void> },
        )
        return app().workerFactory.createWorker(app(), UploadWorker::class.java.name, params) as UploadWorker
    }

    /** Three readings 1 s and ~12 m apart, the last one two levels worse. */
    private fun gravarTrecho(lat0: Double) = comDao { dao ->
        listOf(85, 83, 20).forEachIndexed { i, score ->
            dao.insert(ComfortReadingEntity(
                timestamp = 1_000L * (i + 1), latitude = lat0 + i * 0.0001, longitude = -47.0, speedMs = 12f,
                comfortScore = score, confidenceScore = 1f, comfortLevelName = if (score >= 70) "COMFORTABLE" else "UNCOMFORTABLE",
                rmsVertical = 1f, rmsHorizontal = 1f, sampleCount = 100,
            ))
        }
    }

    @Test
    fun a_enviaSegmentosImpactosPavimentoEFotos_eMarcaComoEnviado() = runBlocking<Unit> {
        gravarTrecho(-22.0)
        ImpactQueue.enfileirar(app(), ImpactoPendente(5, -22.0, -47.0, 8f, 10f))
        PavimentoQueue.enfileirar(app(), PavimentoPendente(6, -22.0, -47.0, "terra", 1.6f, 120f, 9f))
        PhotoQueue.enqueue(app(), byteArrayOf(1, 2), PendingPhotoMeta(-22.0, -47.0, 7, "visual"))

        assertEquals(Result.success(), worker().doWork())

        // 85 and 83 share a level and merge at mean 84; 20 changes level and forms its own
        // segment.
        assertEquals(listOf(84.0, 20.0), server.segmentos.takeLast(2).map { it["score"] })
        assertEquals(8.0, server.impactos.last()["picoMs2"])
        assertEquals("terra", server.pavimento.last()["classe"])
        assertEquals("visual", server.fotos.last().origem)
        // Success also marks the rows synced and empties the impact and photo queues.
        assertTrue(comDao { it.getUnsynced(10) }.isEmpty())
        assertEquals(0, ImpactQueue.quantidade(app()))
        assertTrue(PhotoQueue.listPending(app()).isEmpty())
    }

    @Test
    fun b_servidorSemSegmentos_recebeAsLeiturasSoltas() = runBlocking<Unit> {
        gravarTrecho(-23.0)
        // Restored in finally so later tests see segments accepted again.
        server.semSegmentos = true
        val medicoes = server.medicoes.size
        try {
            assertEquals(Result.success(), worker().doWork())
        } finally {
            server.semSegmentos = false
        }
        // With segments refused, the three readings are sent one by one in timestamp order, and
        // the run still ends in success with the rows synced.
        assertEquals(listOf(85.0, 83.0, 20.0), server.medicoes.drop(medicoes).map { it["score"] })
        assertTrue(comDao { it.getUnsynced(10) }.isEmpty())
    }

    @Test
    fun c_envioDesligado_naoEnviaNada() = runBlocking<Unit> {
        app().prefs.setUploadEnabled(false)
        gravarTrecho(-24.0)
        assertEquals(Result.success(), worker().doWork())
        // Turning uploads off still returns success but leaves all three rows unsynced.
        assertEquals(3, comDao { it.getUnsynced(10) }.size)
    }

    @Test
    fun z_servidorForaDoAr_tentaDeNovo_eDesisteNaQuintaTentativa() = runBlocking<Unit> {
        gravarTrecho(-25.0)
        server.stop()
        // With the server down, attempt 0 asks for a retry and attempt 5 gives up; the rows stay
        // unsynced both times.
        assertEquals(Result.retry(), worker(tentativa = 0).doWork())
        assertEquals(Result.failure(), worker(tentativa = 5).doWork())
        assertEquals(3, comDao { it.getUnsynced(10) }.size)
    }
}
