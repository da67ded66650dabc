package br.com.cyrivio.domain.stats

/** Uma recomendação de manutenção gerada a partir do acumulado de rodagem. */
data class Recommendation(
    val title: String,
    val detail: String,
    val severity: RecommendationSeverity
)
