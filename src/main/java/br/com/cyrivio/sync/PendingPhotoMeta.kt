/*
 * origemOuPadrao returns "impacto" whenever origem is null, such as after JSON parsing.
 */
package br.com.cyrivio.sync

data class PendingPhotoMeta(
    val lat: Double,
    val lon: Double,
    val ts: Long,
    val origem: String? = "impacto", // default = impacto
) {
    val origemOuPadrao: String get() = origem ?: "impacto"
}
