/*
 * Shows a paged onboarding flow over the fixed pages list and calls onFinish when the user leaves
 * it. The remembered index currentPage drives the animated page body, the dot indicator, the main
 * button's label and action, and whether the skip button shows. The main button advances the index
 * up to the last page and then calls onFinish.
 */
package br.com.cyrivio.ui.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * List order is display order, and the list size sets the dot count and the index at which the
 * button switches to finishing; the list must hold at least one page because index 0 is read on
 * first composition.
 */
private val pages = listOf(
    OnboardingPage(
        "🗺️",
        "Meça o conforto do pavimento",
        "O app usa o acelerômetro do seu celular para estimar a qualidade do asfalto enquanto você dirige, associando o resultado à sua localização.",
    ),
    OnboardingPage(
        "📱",
        "Posicione o celular corretamente",
        "Use um suporte fixo no painel ou no ar-condicionado. O celular solto no banco ou no colo afeta a leitura dos sensores e reduz a precisão.",
    ),
    OnboardingPage(
        "⚠️",
        "Entenda as limitações do MVP",
        "Este é um protótipo de estimativa. Velocidade, tipo de veículo e modelo do celular influenciam o resultado. Use como referência relativa, não como laudo técnico de pavimento.",
    ),
)

@Composable
fun OnboardingScreen(
    onFinish: () -> Unit,
) {
    // Starts at 0 and is only incremented while below pages.lastIndex, so it stays in
    // 0..lastIndex; remember keeps it across recompositions but not across activity recreation.
    var currentPage by remember { mutableIntStateOf(0) }
    val page = pages[currentPage]

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(48.dp))

        // The body reads pages[index] from the lambda rather than currentPage, so during a
        // transition the outgoing content keeps showing its own page while the incoming content
        // shows the new one.
        AnimatedContent(targetState = currentPage, label = "page") { index ->
            val p = pages[index]
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                Text(p.emoji, style = MaterialTheme.typography.displayLarge)
                Text(
                    text = p.title,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = p.description,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                )
            }
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Page dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One dot per page, with the current one widened into a pill, so on the second
                // page the widths are 8, 24 and 8 dp.
                pages.forEachIndexed { i, _ ->
                    val color = if (i == currentPage)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.surfaceVariant
                    // Clipping to CircleShape before sizing and painting makes the 24 by 8 dp box
                    // render as a rounded pill and an 8 by 8 dp box as a circle.
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(
                                width = if (i == currentPage) 24.dp else 8.dp,
                                height = 8.dp,
                            )
                            .background(color),
                    )
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // With three pages lastIndex is 2: presses on pages 0 and 1 advance the index, and a
            // press on page 2 calls onFinish instead of incrementing.
            Button(
                onClick = {
                    if (currentPage < pages.lastIndex) currentPage++ else onFinish()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
            ) {
                // Uses the same condition as onClick, so the label matches what the press will do.
                Text(
                    if (currentPage < pages.lastIndex) "Próximo" else "Começar a usar",
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            if (currentPage < pages.lastIndex) {
                Spacer(modifier = Modifier.height(12.dp))
                // Calls onFinish directly without touching currentPage; the button is hidden on
                // the last page, where the main button already finishes.
                TextButton(onClick = onFinish) {
                    Text(
                        "Pular",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
