/*
 * Exports the stored reading history as shareable files and can delete all of it. The repository's
 * reading stream is cached as a StateFlow. Each export takes its current value, has the exporter
 * write a file, wraps that file in a content URI and passes a send chooser back through the
 * callback. clearAll deletes through the repository.
 */
package br.com.cyrivio.ui.history

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.data.export.DataExporter
import br.com.cyrivio.domain.model.ComfortReading
import br.com.cyrivio.domain.repository.ReadingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ReadingRepository,
    private val exporter: DataExporter
) : ViewModel() {

    /**
     * Starts as an empty list and collects from the repository only while something observes it,
     * staying connected 5 seconds after the last observer leaves; an export made before any
     * collection gets an empty list.
     */
    val readings: StateFlow<List<ComfortReading>> = repository.getAllReadings()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun exportCsv(onDone: (Intent) -> Unit) {
        viewModelScope.launch {
            val file = exporter.exportToCsv(readings.value)
            // The authority must equal the one the FileProvider is registered under, or
            // getUriForFile throws instead of returning a URI.
            val uri = FileProvider.getUriForFile(
                context, "${context.packageName}.fileprovider", file
            )
            onDone(
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/csv"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets whichever app is picked in the chooser read this content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }.let { Intent.createChooser(it, "Exportar CSV") }
            )
        }
    }

    fun exportJson(onDone: (Intent) -> Unit) {
        viewModelScope.launch {
            val file = exporter.exportToJson(readings.value)
            val uri = FileProvider.getUriForFile(
                context, "${context.packageName}.fileprovider", file
            )
            onDone(
                Intent(Intent.ACTION_SEND).apply {
                    type = "application/json"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }.let { Intent.createChooser(it, "Exportar JSON") }
            )
        }
    }

    fun clearAll() {
        viewModelScope.launch { repository.deleteAll() }
    }
}
