/*
 * Pairs a queued JPEG file with its JSON sidecar and metadata.
 */
package br.com.cyrivio.sync

import java.io.File

data class PendingPhoto(
    val jpg: File,
    val json: File,
    val meta: PendingPhotoMeta,
)
