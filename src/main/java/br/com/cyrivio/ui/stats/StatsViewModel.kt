/*
 * Feeds the Rodagem tab: the chosen period decides which readings the repository streams, and each
 * emitted list becomes mileage stats plus the maintenance recommendations derived from them.
 * flatMapLatest drops the previous period's query when the period changes, so only the latest
 * choice produces state. stateIn keeps the chain alive for five seconds after the last collector
 * leaves, so a quick configuration change does not restart the query, and starts from an empty
 * StatsUiState.
 */
package br.com.cyrivio.ui.stats

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.domain.repository.ReadingRepository
import br.com.cyrivio.domain.stats.MaintenanceAdvisor
import br.com.cyrivio.domain.stats.Recommendation
import br.com.cyrivio.domain.stats.RodagemCalculator
import br.com.cyrivio.domain.stats.RodagemStats
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Período da aba Rodagem; null em dias é o histórico inteiro. */
enum class StatsPeriod(val dias: Int?) { SEMANA(7), MES(30), TUDO(null) }

/**
 * Fixed Portuguese labels for the period chips, one per enum value.
 */
@Composable
fun PeriodLabel(period: StatsPeriod) {
    Text(
        when (period) {
            StatsPeriod.SEMANA -> "7 dias"
            StatsPeriod.MES -> "30 dias"
            StatsPeriod.TUDO -> "Tudo"
        },
    )
}

data class StatsUiState(
    val stats: RodagemStats = RodagemStats(),
    val recommendations: List<Recommendation> = emptyList(),
)

/** Rodagem e recomendações das leituras do período escolhido. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class StatsViewModel @Inject constructor(
    private val repository: ReadingRepository,
) : ViewModel() {

    /**
     * Starts on the whole history.
     */
    private val _period = MutableStateFlow(StatsPeriod.TUDO)
    val period: StateFlow<StatsPeriod> = _period

    val ui: StateFlow<StatsUiState> = _period
        .flatMapLatest { p ->
            // The window starts p.dias days before the moment the period is chosen.
            p.dias?.let { repository.getReadingsByDate(System.currentTimeMillis() - it * DIA_MS, Long.MAX_VALUE) }
                ?: repository.getAllReadings()
        }
        .map { readings ->
            val stats = RodagemCalculator.calculate(readings)
            // Recommendations are computed from the stats, not from the raw readings.
            StatsUiState(stats, MaintenanceAdvisor.recommend(stats))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StatsUiState())

    fun setPeriod(period: StatsPeriod) {
        _period.value = period
    }

    private companion object {
        /**
         * 24 × 3600 × 1000 = 86 400 000 ms, written as Long so the multiplication cannot overflow
         * Int.
         */
        const val DIA_MS = 24L * 3600 * 1000
    }
}
