package br.com.cyrivio.urbanvision

/**
 * Buffer circular do track próprio, ordenado por timestamp.
 *
 * Para cada instante pedido, buscamos as duas amostras que o cercam e
 * interpolamos linearmente.
 */
class GpsTrack(
    /** Quantas amostras manter. */
    private val capacidade: Int = 60,
    /**
     * Distância máxima, em ms, entre o instante pedido e a amostra mais próxima
     * quando não há duas amostras em volta dele para interpolar.
     */
    private val toleranciaMs: Long = 2_000L,
) {
    private val amostras = ArrayDeque<GpsSample>()
    private val lock = Any()

    val tamanho: Int get() = synchronized(lock) { amostras.size }

    fun adicionar(a: GpsSample) {
        synchronized(lock) {
            // Mantém a ordem por timestamp.
            if (amostras.isEmpty() || a.ts >= amostras.last().ts) {
                amostras.addLast(a)
            } else {
                // An out-of-order sample goes before the first later timestamp, so samples with
                // equal timestamps keep their arrival order.
                val lista = amostras.toMutableList()
                val i = lista.indexOfFirst { it.ts > a.ts }
                lista.add(if (i < 0) lista.size else i, a)
                amostras.clear(); amostras.addAll(lista)
            }
            // Trimming happens after insertion, so a late sample older than everything else may be
            // the one dropped.
            while (amostras.size > capacidade) amostras.removeFirst()
        }
    }

    /**
     * Posição estimada do veículo no instante `ts`.
     *
     * @return null se não houver amostras dentro da tolerância.
     */
    fun posicaoEm(ts: Long): GpsFix? {
        synchronized(lock) {
            if (amostras.isEmpty()) return null

            // Acha [antes, depois] que cercam ts.
            var antes: GpsSample? = null
            var depois: GpsSample? = null
            // antes becomes the last sample at or before ts, and depois the first at or after it.
            // An exact match sets both to the same sample, which skips interpolation.
            for (a in amostras) {
                if (a.ts <= ts) antes = a
                if (a.ts >= ts) { depois = a; break }
            }

            // Ambos existem e são distintos → interpola entre eles (caso comum).
            if (antes != null && depois != null && antes.ts != depois.ts) {
                // Example: antes at 1000, depois at 3000, ts 1500 gives frac 0.25.
                val frac = (ts - antes.ts).toDouble() / (depois.ts - antes.ts)
                return GpsFix(
                    lat = antes.lat + (depois.lat - antes.lat) * frac,
                    lon = antes.lon + (depois.lon - antes.lon) * frac,
                    // A incerteza é a PIOR das duas: a interpolação não pode ser
                    // mais precisa do que a estimativa menos precisa que a sustenta.
                    accuracyM = maxOf(antes.accuracyM, depois.accuracyM),
                    speedMs = antes.speedMs + (depois.speedMs - antes.speedMs) * frac.toFloat(),
                    bearingDeg = interpolarAngulo(antes.bearingDeg, depois.bearingDeg, frac.toFloat()),
                    altitudeM = antes.altitudeM,
                    ts = ts,
                    interpolado = true,
                )
            }

            // Se não há intervalo definitivo, aproveita a melhor amostra dentro
            // da tolerância. Isso cobre frame exatamente sincronizado e lacunas
            // curtas de GNSS sem inventar movimento entre dois pontos.
            val proxima = antes ?: depois ?: return null
            // With only one side present (ts before the first or after the last sample), a sample
            // farther than toleranciaMs yields null. Two bracketing samples are interpolated
            // however far apart they are.
            if (Math.abs(ts - proxima.ts) > toleranciaMs) return null
            return proxima.comoFix(ts, interpolado = false)
        }
    }

    private fun GpsSample.comoFix(tsFix: Long, interpolado: Boolean) = GpsFix(
        lat = lat,
        lon = lon,
        accuracyM = accuracyM,
        speedMs = speedMs,
        bearingDeg = bearingDeg,
        altitudeM = altitudeM,
        ts = tsFix,
        interpolado = interpolado,
    )

    fun limpar() { synchronized(lock) { amostras.clear() } }

    companion object {
        // Interpolação em ângulo pelo caminho curto: 350° → 10° passa por 0°, não por 180°.
        fun interpolarAngulo(a: Float, b: Float, frac: Float): Float {
            // delta falls in [-180, 180). Example: a 350 and b 10 give delta 20, and frac 0.5
            // gives 0.
            val delta = (((b - a) % 360f + 540f) % 360f) - 180f
            // Kotlin % keeps the sign of the dividend, so adding 360 keeps the result in [0, 360).
            return ((a + delta * frac) % 360f + 360f) % 360f
        }
    }
}
