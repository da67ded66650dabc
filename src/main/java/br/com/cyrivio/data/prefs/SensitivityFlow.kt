/*
 * Exposes a preferences flow as a flow of floats. Each collect subscribes upstream and sends every
 * preferences snapshot through a SensitivityFlowCollector for mapping.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Sensibilidade lida das preferências. */
class SensitivityFlow(
    private val flow: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect(SensitivityFlowCollector(collector))
    }
}
