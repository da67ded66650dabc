/*
 * Axis-aligned box given by edge coordinates, with derived size, area and center, and an
 * intersection-over-union score against another box.
 */
package br.com.cyrivio.urbanvision

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/** Caixa delimitadora. */
data class BoundingBox(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    /**
     * Negative spans are clamped to zero, so an inverted box has zero width, height and area.
     */
    val largura: Float get() = (right - left).coerceAtLeast(0f)
    val altura: Float get() = (bottom - top).coerceAtLeast(0f)
    val area: Float get() = largura * altura
    val centroX: Float get() = (left + right) / 2f
    val centroY: Float get() = (top + bottom) / 2f

    /** Interseção sobre união (IoU) com outra caixa, entre 0 e 1. */
    fun iou(outra: BoundingBox): Float {
        // For (0,0,2,2) and (1,1,3,3) the overlap is 1x1, the union is 4+4-1=7, and the IoU is
        // about 0.14.
        val interLeft = maxOf(left, outra.left)
        val interTop = maxOf(top, outra.top)
        val interRight = minOf(right, outra.right)
        val interBottom = minOf(bottom, outra.bottom)
        val w = (interRight - interLeft).coerceAtLeast(0f)
        val h = (interBottom - interTop).coerceAtLeast(0f)
        val intersecao = w * h
        val uniao = area + outra.area - intersecao
        // A zero union means both boxes are empty, and returning 0 avoids dividing by zero.
        if (uniao <= 0f) return 0f
        return (intersecao / uniao).coerceIn(0f, 1f)
    }
}
