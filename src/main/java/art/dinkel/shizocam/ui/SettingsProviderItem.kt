/*
 * Builds a rounded card where the user picks a provider's model name, either by typing it or by
 * tapping one of the provider's suggested models. Both paths report the name through onModel. The
 * card holds no state of its own; the text field and the chip highlighting both read
 * settings.model, so they agree after each recomposition.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import art.dinkel.shizocam.core.settings.ScriptAiProviderDefinition
import art.dinkel.shizocam.core.settings.ScriptAiSettings

/**
 * Card for one provider's model settings, shown as a list item: invoke takes the item's
 * LazyItemScope as its parameter.
 */
internal class SettingsProviderItem(
    private val settings: ScriptAiSettings,
    private val provider: ScriptAiProviderDefinition,
    private val onModel: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            ElevatedCard(shape = RoundedCornerShape(24.dp)) {
                // spacedBy(10.dp) puts a fixed gap between the heading, the text field, the
                // suggestion label and each chip row.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text("Modell", fontWeight = FontWeight.Bold)
                    // Any string is accepted and passed to onModel unchanged, including names not
                    // among the suggestions.
                    OutlinedTextField(
                        value = settings.model,
                        onValueChange = onModel,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Modell") },
                        singleLine = true,
                    )
                    // If the suggestion list is empty, the label and the chip rows are skipped and
                    // only the text field is left. If it has an odd count, chunked(2) leaves one
                    // chip in the last row; for example, five models give rows of 2, 2 and 1.
                    if (provider.models.isNotEmpty()) {
                        Text(
                            "Vorschläge",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Suggestions are laid out two per row
                        provider.models.chunked(2).forEach { row ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // A chip is selected only when settings.model equals its name
                                // exactly, so a typed name with different case or extra spaces
                                // selects none. The click lambda is remembered per onModel and
                                // model, so the chip keeps the same lambda across recompositions
                                // until either of them changes.
                                row.forEach { model ->
                                    FilterChip(
                                        selected = settings.model == model,
                                        onClick = remember(
                                            onModel,
                                            model,
                                        ) { { onModel(model) } },
                                        label = { Text(model) },
                                        )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
