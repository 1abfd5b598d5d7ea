/*
 * Edits the script-AI settings: the provider choice, the model, a base URL for the custom
 * provider, and the API key of the selected provider. Every control writes straight through the
 * view model, and the screen redraws from state.aiSettings, so the selected chip follows whatever
 * the view model stores. The key field edits a draft kept in state, and only the save button
 * passes it on. The stored key is shown after ApiKeyFormatter.mask.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import art.dinkel.shizocam.core.settings.ApiKeyFormatter
import art.dinkel.shizocam.core.settings.ScriptAiProviderCatalog

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsScreen(state: AppUiState, viewModel: AppViewModel) {
    val settings = state.aiSettings
    val provider = settings.provider
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text("Skript-KI", fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ScriptAiProviderCatalog.providers.forEach {
                    // Chips compare and pass provider ids, not provider objects.
                    FilterChip(it.id == provider.id, { viewModel.updateAiProvider(it.id) }, { Text(it.displayName) })
                }
            }
            if (provider.note.isNotBlank()) Text(provider.note)
        }
        item { SettingsProviderItem(settings, provider, viewModel::updateAiModel)(this) }
        // The URL field exists only while the custom provider is selected, which is also the only
        // provider for which SettingsBackedAiProvider reads customBaseUrl.
        if (provider.id == "custom") item { Column { SettingsCustomUrlContent(settings, viewModel::updateCustomBaseUrl)(this) } }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    state.apiKeyDraft, viewModel::updateApiKeyDraft, Modifier.fillMaxWidth(),
                    label = { Text("API-Key") }, singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
                // Reads settings.selectedApiKey, so this line reflects what is stored rather than
                // the draft above.
                Text("Gespeichert: ${ApiKeyFormatter.mask(settings.selectedApiKey)}")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(viewModel::saveSelectedProviderApiKey) { Text("Key speichern") }
                    OutlinedButton(viewModel::clearSelectedProviderApiKey) { Text("Key löschen") }
                }
            }
        }
    }
}
