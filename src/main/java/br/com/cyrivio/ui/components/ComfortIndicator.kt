/*
 * Draws a comfort level as a filled circle showing the level's emoji, an optional numeric score
 * and its label. The color extension maps each level to a theme color, and ComfortIndicator
 * animates its background toward that color. All text sizes scale from the circle's size. A
 * preview stacks three indicators.
 */
package br.com.cyrivio.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.ui.theme.CyriVioTheme
import br.com.cyrivio.ui.theme.colorComfortable
import br.com.cyrivio.ui.theme.colorModerate
import br.com.cyrivio.ui.theme.colorUncomfortable
import br.com.cyrivio.ui.theme.colorUnknown

/**
 * The when has no else branch, so it must cover every ComfortLevel value or the code will not
 * compile.
 */
fun ComfortLevel.color(): Color = when (this) {
    ComfortLevel.COMFORTABLE   -> colorComfortable
    ComfortLevel.MODERATE      -> colorModerate
    ComfortLevel.UNCOMFORTABLE -> colorUncomfortable
    ComfortLevel.UNKNOWN       -> colorUnknown
}

/**
 * Indicador circular que exibe o nível de conforto com cor.
 */
@Composable
fun ComfortIndicator(
    level: ComfortLevel,
    score: Int? = null,
    modifier: Modifier = Modifier,
    size: Dp = 180.dp
) {
    val targetColor = level.color()
    // When level changes, the color fades from its current value to the new target over 500 ms. On
    // first composition it starts at the target color.
    val animatedColor by animateColorAsState(
        targetValue = targetColor,
        animationSpec = tween(500),
        label = "comfort_color"
    )

    // clip comes before background so the fill is cut to the circle rather than drawn as a square.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(animatedColor),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Each font size is a fraction of the circle's dp value, read as sp. At the default
            // 180 dp this gives a 45 sp emoji, a 39.6 sp score and a 16.2 sp label.
            Text(text = level.emoji, fontSize = (size.value * 0.25f).sp)
            // Only a null score hides this line; a score of 0 still shows "0".
            if (score != null) {
                Text(
                    text = "$score",
                    color = Color.White,
                    fontSize = (size.value * 0.22f).sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            // The label has 8 dp of horizontal padding on each side.
            Text(
                text = level.label,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = (size.value * 0.09f).sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 8.dp)
            )
        }
    }
}

@Preview
@Composable
private fun ComfortIndicatorPreview() {
    CyriVioTheme {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(16.dp)
        ) {
            // The three calls show three of the four levels, each with a score.
            ComfortIndicator(ComfortLevel.COMFORTABLE, score = 82)
            Spacer(Modifier.height(16.dp))
            ComfortIndicator(ComfortLevel.MODERATE, score = 55)
            Spacer(Modifier.height(16.dp))
            ComfortIndicator(ComfortLevel.UNCOMFORTABLE, score = 22)
        }
    }
}
