package br.com.cyrivio.sensors

/**
 * Janela de amostras pronta para análise.
 * @param samples Lista de amostras 3-eixos (x, y, z) já corrigidas pelo filtro de gravidade.
 * @param durationMs Duração do recorte em ms.
 * @param latitude Latitude do recorte.
 * @param longitude Longitude do recorte.
 * @param speedMs Velocidade em m/s.
 * @param timestamp Timestamp do recorte.
 */
data class SensorWindow(
    val samples: List<FloatArray>, // list of [x, y, z] arrays, gravity-filtered
    val durationMs: Long,
    val latitude: Double,
    val longitude: Double,
    val speedMs: Float,
    val timestamp: Long,
    val accuracyM: Float = 0f      // precisão GPS da leitura (0 = desconhecida → não penaliza)
)
