/*
 * Extension helpers for a granted-permission check on Context, a score-to-emoji mapping and a
 * Float speed conversion.
 */
package br.com.cyrivio.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Checked top-down: 55 gives the neutral face, and anything below 40, negatives included, gives
 * the last.
 */
fun Int.toComfortEmoji(): String = when {
    this >= 70 -> "😊"   // Confortável
    this >= 40 -> "😐"   // Neutro
    else       -> "😬"   // Desconfortável
}

// Converte m/s para km/h
fun Float.toKmh(): Float = this * 3.6f
