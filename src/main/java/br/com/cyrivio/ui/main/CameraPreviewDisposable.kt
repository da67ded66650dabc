package br.com.cyrivio.ui.main

import androidx.compose.runtime.DisposableEffectResult

/** Libera a ligação do preview quando o efeito é descartado. */
fun cameraPreviewDisposable(viewModel: MainViewModel): DisposableEffectResult =
    object : DisposableEffectResult {
        // Null unbinds the preview, following anexarPreview's contract.
        override fun dispose() = viewModel.anexarPreview(null)
    }
