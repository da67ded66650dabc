package br.com.cyrivio.ui.diagnostico

/** Abertura angular e formato do sensor de uma câmera, em graus e milímetros. */
data class Lente(
    val horizontalGraus: Float,
    val verticalGraus: Float,
    val focalMm: Float,
    val sensorLarguraMm: Float,
    val sensorAlturaMm: Float,
)
