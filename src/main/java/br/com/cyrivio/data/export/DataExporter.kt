/*
 * Turns a list of ComfortReading into a JSON or CSV file in an "exports" folder under the app
 * cache directory and returns that File. Both methods share the same timestamp format, number
 * formatting and target folder. Each file is named after the current local time to the second. Two
 * exports of the same format within one second get the same name, and because writeText
 * overwrites, the later export replaces the earlier one.
 */
package br.com.cyrivio.data.export

import android.content.Context
import br.com.cyrivio.domain.model.ComfortReading
import com.google.gson.GsonBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataExporter @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The formatter uses the device's default time zone and adds no offset, so timestamps are
     * local time. For example, 2024-03-05 14:07:09 becomes "2024-03-05T14:07:09".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    private val fileNameFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    /**
     * This getter runs on every access and calls mkdirs each time, so the folder is recreated if
     * the cache has been cleared between exports.
     */
    private val exportsDir get() = File(context.cacheDir, "exports").also { it.mkdirs() }

    fun exportToJson(readings: List<ComfortReading>): File {
        // Measured values go out as fixed-precision strings with a decimal point, e.g. a speed of
        // 12.345 becomes "12.3".
        val data = readings.map { r ->
            mapOf(
                "id"              to r.id,
                "timestamp"       to dateFormat.format(Date(r.timestamp)),
                "latitude"        to r.latitude,
                "longitude"       to r.longitude,
                "speedKmh"        to "%.1f".format(Locale.US, r.speedKmh),
                "comfortScore"    to r.comfortScore,
                "comfortLevel"    to r.comfortLevel.label,
                "confidenceScore" to "%.2f".format(Locale.US, r.confidenceScore),
                "rmsVertical"     to "%.4f".format(Locale.US, r.rmsVertical),
                "rmsHorizontal"   to "%.4f".format(Locale.US, r.rmsHorizontal),
                "sampleCount"     to r.sampleCount
            )
        }
        // Readings are wrapped in an object with a "version" field. An empty list still produces a
        // file, with an empty "readings" array.
        val json = gson.toJson(mapOf("version" to "1.0", "readings" to data))
        val file = File(exportsDir, "cyrivio_${fileNameFormat.format(Date())}.json")
        file.writeText(json)
        return file
    }

    /**
     * Unlike the JSON export, the CSV export has no id column.
     */
    fun exportToCsv(readings: List<ComfortReading>): File {
        val header = "timestamp,latitude,longitude,speedKmh,comfortScore,comfortLevel," +
                "confidenceScore,rmsVertical,rmsHorizontal,sampleCount"
        // Decimal point is fixed so that values never contain the column separator
        val rows = readings.joinToString("\n") { r ->
            "${dateFormat.format(Date(r.timestamp))},${r.latitude},${r.longitude}," +
            "${"%.1f".format(Locale.US, r.speedKmh)},${r.comfortScore},${r.comfortLevel.label}," +
            "${"%.2f".format(Locale.US, r.confidenceScore)},${"%.4f".format(Locale.US, r.rmsVertical)}," +
            "${"%.4f".format(Locale.US, r.rmsHorizontal)},${r.sampleCount}"
        }
        val file = File(exportsDir, "cyrivio_${fileNameFormat.format(Date())}.csv")
        // If the list is empty, the file holds only the header followed by a newline. Latitude and
        // longitude use Double's toString, which always uses a decimal point.
        file.writeText("$header\n$rows")
        return file
    }
}
