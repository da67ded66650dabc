package br.com.cyrivio.urbanvision

/** Faixa de qualidade da localização associada a um frame. */
enum class LocationQuality {
    /**
     * Declared best to worst, and reordering changes ordinal comparisons.
     */
    BOA,
    RAZOAVEL,
    RUIM,
}
