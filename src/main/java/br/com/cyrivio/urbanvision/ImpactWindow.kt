package br.com.cyrivio.urbanvision

/**
 * Memória de curta duração de trancos, cada um com seu timestamp.
 *
 * Trancos mais antigos que `memoriaMs` em relação ao último registrado são
 * descartados, e no máximo `capacidade` são mantidos.
 */
class ImpactWindow(
    private val memoriaMs: Long = 4_000L,
    private val capacidade: Int = 32,
) {
    private data class Tranco(val ts: Long, val pico: Float)

    private val trancos = ArrayDeque<Tranco>()
    private val lock = Any()

    fun registrar(ts: Long, pico: Float) {
        synchronized(lock) {
            trancos.addLast(Tranco(ts, pico))
            // The count limit applies first. Age is then measured from this ts, not the clock, and
            // pruning happens only here.
            while (trancos.size > capacidade) trancos.removeFirst()
            while (trancos.isNotEmpty() && ts - trancos.first().ts > memoriaMs) trancos.removeFirst()
        }
    }

    /** Maior tranco no intervalo `[inicio, fim]`. 0 se nenhum. */
    fun picoEntre(inicio: Long, fim: Long): Float = synchronized(lock) {
        // Both ends are inclusive. Entries are not pruned on read.
        trancos.filter { it.ts in inicio..fim }.maxOfOrNull { it.pico } ?: 0f
    }

    val tamanho: Int get() = synchronized(lock) { trancos.size }

    fun limpar() { synchronized(lock) { trancos.clear() } }
}
