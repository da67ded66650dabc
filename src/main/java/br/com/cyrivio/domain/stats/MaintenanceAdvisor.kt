/*
 * Turns accumulated riding statistics into maintenance suggestions. Below a minimum monitored
 * distance it returns one informational entry and nothing else. Otherwise three independent checks
 * (bad-pavement share, weighted irregular distance, overall wear-equivalent distance) may each add
 * an attention item. A neutral informational entry is added only when none of them fired, so the
 * returned list is never empty.
 */
package br.com.cyrivio.domain.stats

import kotlin.math.roundToInt

/**
 * Baseado no acumulado da rodagem (RodagemStats), sugere atenções de manutenção comuns em
 * motos. Estas são orientações clássicas de manutenção preventiva, não códigos de erro técnico.
 *
 * Quando não houver quilometragem monitorada suficiente, devolve uma sugestão neutra
 * incentivando o motorista a continuar medindo, em vez de uma lista vazia.
 */
object MaintenanceAdvisor {

    /**
     * Compared against RodagemStats fields: total km, the bad-pavement percentage, and two
     * wear-equivalent km figures.
     */
    const val MIN_KM_FOR_ADVICE = 30.0
    const val PCT_BAD_FOR_TIRES = 25
    const val WEAR_KM_FOR_ALIGNMENT = 3000.0
    const val WEAR_KM_FOR_SUSPENSION = 8000.0

    fun recommend(stats: RodagemStats): List<Recommendation> {
        val totalKm = stats.totalKm
        // Early return: 29.9 km yields only the "Continue medindo" entry, however bad the pavement
        // was.
        if (totalKm < MIN_KM_FOR_ADVICE) {
            return listOf(
                Recommendation(
                    title = "Continue medindo",
                    detail = "Com mais quilômetros monitorados (mínimo ${MIN_KM_FOR_ADVICE.roundToInt()} km), " +
                        "o app passa a sugerir cuidados de manutenção conforme o tipo de pavimento que você roda.",
                    severity = RecommendationSeverity.INFO
                )
            )
        }

        val recs = mutableListOf<Recommendation>()

        // The checks are not exclusive, so a rough history can produce all three attention items.
        if (stats.pctBad >= PCT_BAD_FOR_TIRES) {
            recs += Recommendation(
                title = "Pneus: calibragem e inspeção frequentes",
                detail = "${stats.pctBad}% da sua rodagem monitorada foi em pavimento ruim. " +
                    "Confira a calibragem toda semana e inspecione as laterais dos pneus procurando bolhas " +
                    "e cortes — buracos são a principal causa.",
                severity = RecommendationSeverity.ATTENTION
            )
        }

        // Counts only moderate and bad pavement, weighted 1.5 and 3.0. For example, 500 km bad
        // plus 1,000 km moderate gives 1,500 + 1,500 = 3,000, exactly reaching the alignment
        // threshold.
        val equivKmSuspensaoLeve = stats.kmBad * RodagemConfig.WEAR_FACTOR_BAD +
            stats.kmModerate * RodagemConfig.WEAR_FACTOR_MODERATE
        if (equivKmSuspensaoLeve >= WEAR_KM_FOR_ALIGNMENT) {
            recs += Recommendation(
                title = "Alinhamento e balanceamento",
                detail = "O acumulado de rodagem em piso irregular equivale a " +
                    "${equivKmSuspensaoLeve.roundToInt()} km de desgaste na direção. Impactos de buracos " +
                    "desalinham as rodas aos poucos — vale conferir alinhamento e balanceamento na " +
                    "próxima oportunidade.",
                severity = RecommendationSeverity.ATTENTION
            )
        }

        // Unlike the alignment check, this uses the wear figure supplied by RodagemStats rather
        // than one computed here.
        if (stats.wearEquivalentKm >= WEAR_KM_FOR_SUSPENSION) {
            recs += Recommendation(
                title = "Amortecedores e suspensão",
                detail = "Sua rodagem monitorada equivale a ${stats.wearEquivalentKm.roundToInt()} km de " +
                    "desgaste. Em uso com muita via ruim, amortecedores, buchas e terminais podem pedir " +
                    "inspeção antes do prazo normal do manual.",
                severity = RecommendationSeverity.ATTENTION
            )
        }

        // Fallback so a rider past the minimum distance still receives one entry when no attention
        // check triggered.
        if (recs.isEmpty()) {
            recs += Recommendation(
                title = "Rodagem tranquila até aqui",
                detail = "Sua rodagem monitorada foi majoritariamente em pavimento bom (${stats.pctGood}%). " +
                    "Siga o plano de manutenção normal do manual do veículo.",
                severity = RecommendationSeverity.INFO
            )
        }

        return recs
    }
}
