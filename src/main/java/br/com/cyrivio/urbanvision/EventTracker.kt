package br.com.cyrivio.urbanvision

import java.util.concurrent.atomic.AtomicLong

/**
 * Rastreador persistente de padrões visuais temporais.
 *
 * Consome DETECÇÕES BRUTAS e mantém TRACKS que sobrevivem a oscilações do detector.
 * Uma falha urbana só é promovida a ocorrência confirmada após [Config.minHits]
 * aparições associadas com IoU temporal ([Config.minIou]), descartando detecções isoladas.
 *
 * Estratégia de associação:
 *  - mesma classe + maior IoU entre os tracks ainda "vivos".
 *  - sem track correspondente → novo track candidato.
 * Tracks que ficam sem atualização por mais de [Config.maxGapMs] expiram.
 *
 * Dedup espacial-temporal: ocorrência confirmada da mesma classe em caixa com IoU alto
 * dentro de [Config.cooldownMs] é suprimida.
 */
class EventTracker(private val cfg: Config = Config()) {

    data class Config(
        val minIou: Float = 0.25f,
        val minHits: Int = 3,
        val minConfianca: Float = 0.45f,
        val maxGapMs: Long = 1500L,
        val cooldownMs: Long = 8000L,
        val maxTracks: Int = 24,
    )

    private class Track(
        val id: Long,
        val categoria: UrbanCategory,
        var caixa: BoundingBox,
        var melhor: RawDetection,
        val primeiro: Long,
        var ultimo: Long,
        var hits: Int,
        var confirmado: Boolean = false,
    )

    private data class Confirmado(val categoria: UrbanCategory, val caixa: BoundingBox, val ts: Long)

    private val tracks = ArrayList<Track>()
    private val recentes = ArrayList<Confirmado>()
    private val proximoId = AtomicLong(1)
    private val lock = Any()

    val tracksAtivos: Int get() = synchronized(lock) { tracks.size }

    /**
     * Alimenta o rastreador com as detecções brutas de um quadro e devolve as OCORRÊNCIAS
     * recém-confirmadas (já com severidade).
     */
    fun processar(deteccoes: List<RawDetection>, agora: Long): List<ConfirmedEvent> = synchronized(lock) {
        // Expiry runs first so a track idle beyond maxGapMs cannot absorb a new detection, and
        // stale confirmations stop suppressing repeats.
        expirar(agora)
        val saida = ArrayList<ConfirmedEvent>()
        // Holds the ids of tracks already matched in this frame, so each track takes at most one
        // detection per call. The descending confidence sort lets the strongest detection claim it
        // first.
        val usados = LinkedHashSet<Long>()
        deteccoes
            .filter { it.confianca >= cfg.minConfianca }
            .sortedByDescending { it.confianca }
            .forEach { det ->
                val alvo = tracks
                    .filter { it.categoria == det.categoria && it.id !in usados }
                    .maxByOrNull { it.caixa.iou(det.caixa) }
                    ?.takeIf { it.caixa.iou(det.caixa) >= cfg.minIou }

                if (alvo != null) {
                    usados += alvo.id
                    alvo.caixa = det.caixa
                    alvo.ultimo = agora
                    alvo.hits += 1
                    if (det.qualidadeEvidencia > alvo.melhor.qualidadeEvidencia) alvo.melhor = det
                    if (!alvo.confirmado && alvo.hits >= cfg.minHits) {
                        // Set even when the event is suppressed as a repeat, so this track never
                        // emits an event while it lives.
                        alvo.confirmado = true
                        if (!ehRepeticao(det, agora)) {
                            recentes += Confirmado(det.categoria, det.caixa, agora)
                            saida += montarEvento(alvo, agora)
                        }
                    }
                } else if (tracks.size < cfg.maxTracks) {
                    // New candidates are created only while fewer than maxTracks exist; otherwise
                    // unmatched detections are dropped.
                    tracks += Track(
                        id = proximoId.getAndIncrement(), categoria = det.categoria, caixa = det.caixa,
                        melhor = det, primeiro = agora, ultimo = agora, hits = 1,
                    )
                }
            }
        saida
    }

    private fun ehRepeticao(det: RawDetection, agora: Long): Boolean =
        recentes.any {
            it.categoria == det.categoria &&
                agora - it.ts <= cfg.cooldownMs &&
                it.caixa.iou(det.caixa) >= cfg.minIou
        }

    /**
     * Severity and evidence come from the highest-quality detection seen, not from the latest one.
     */
    private fun montarEvento(t: Track, agora: Long): ConfirmedEvent = ConfirmedEvent(
        t.id,
        t.categoria,
        t.melhor,
        t.primeiro,
        agora,
        t.hits,
        SeverityEstimator.classificar(t.melhor),
        SeverityEstimator.score(t.melhor),
    )

    private fun expirar(agora: Long) {
        // The comparison is strict: with maxGapMs 1500, a track last seen at 1000 survives at 2500
        // and is removed at 2501.
        tracks.removeAll { agora - it.ultimo > cfg.maxGapMs }
        recentes.removeAll { agora - it.ts > cfg.cooldownMs }
    }

    fun limpar() = synchronized(lock) { tracks.clear(); recentes.clear() }
}
