package br.com.cyrivio.ui.stats

import androidx.lifecycle.viewModelScope
import br.com.cyrivio.esperar
import br.com.cyrivio.gravarLeituras
import br.com.cyrivio.viewModelDaTela
import kotlinx.coroutines.flow.launchIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsTest {

    @Test
    fun rodagemPorNivel_eOPeriodoEscolhidoFiltraAsLeituras() {
        // Each ~11 m leg takes the level of its first reading: today 3 good and 2 moderate legs,
        // 40 days ago 4 good ones.
        gravarLeituras(90, 90, 90, 50, 50, 20)
        gravarLeituras(90, 90, 90, 90, 90, diasAtras = 40, lat0 = -23.5)
        val vm = viewModelDaTela<StatsViewModel>()
        // The screen's collection keeps the figures flowing.
        vm.ui.launchIn(vm.viewModelScope)
        fun stats() = vm.ui.value.stats

        esperar { stats().totalKm > 0.06 }
        assertEquals(StatsPeriod.TUDO, vm.period.value)
        assertEquals(7, Math.round(stats().kmGood * 1000 / 11.1).toInt())
        assertEquals(2, Math.round(stats().kmModerate * 1000 / 11.1).toInt())
        assertEquals(0.0, stats().kmBad, 0.0)
        assertEquals("Continue medindo", vm.ui.value.recommendations.single().title)

        vm.setPeriod(StatsPeriod.SEMANA)
        esperar { vm.ui.value.stats.totalKm < 0.06 }
        assertEquals(3, Math.round(stats().kmGood * 1000 / 11.1).toInt())
        assertEquals(2, Math.round(stats().kmModerate * 1000 / 11.1).toInt())
        vm.setPeriod(StatsPeriod.MES)
        esperar { vm.ui.value.stats.totalKm < 0.06 }
    }
}
