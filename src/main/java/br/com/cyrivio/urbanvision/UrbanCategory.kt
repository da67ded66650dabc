/*
 * Each category pairs a chave, the key that porChave looks up, with a rotulo, which is a
 * human-readable Portuguese label.
 */
package br.com.cyrivio.urbanvision

/**
 * Categorias urbanas que o detector tenta localizar.
 */
enum class UrbanCategory(val chave: String, val rotulo: String) {
    BURACO("pothole", "Buraco"),
    PAVIMENTO_RUIM("bad_pavement", "Pavimento deteriorado"),
    SEM_PAVIMENTO("unpaved", "Via sem pavimentação"),
    LIXO("waste", "Lixo / entulho"),
    VEGETACAO("vegetation", "Vegetação invadindo"),
    ALAGAMENTO("flooding", "Água acumulada"),
    CALCADA("sidewalk", "Calçada comprometida"),
    DRENAGEM("drainage", "Possível problema de drenagem"),
    SINALIZACAO("signage", "Sinalização"),
    ILUMINACAO("lighting", "Iluminação pública"),
    MEIO_FIO("curb", "Meio-fio");

    companion object {
        /**
         * Does a linear, case-sensitive search over entries. An unknown key returns null rather
         * than throwing, so porChave("Pothole") is null.
         */
        fun porChave(chave: String): UrbanCategory? = entries.find { it.chave == chave }
    }
}
