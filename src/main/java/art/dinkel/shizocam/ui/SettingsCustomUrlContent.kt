/*
 * Shows a full-width, single-line text field for the API base URL inside the caller's column. The
 * field displays settings.customBaseUrl and passes each edit to onCustomBaseUrl.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.dinkel.shizocam.core.settings.ScriptAiSettings

internal class SettingsCustomUrlContent(
    private val settings: ScriptAiSettings,
    private val onCustomBaseUrl: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            // The field keeps no text of its own. Typed characters only appear if onCustomBaseUrl
            // leads to a recomposition with an updated settings.customBaseUrl; otherwise the old
            // value stays.
            OutlinedTextField(
                value = settings.customBaseUrl,
                onValueChange = onCustomBaseUrl,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                label = { Text("API-Basis-URL") },
                singleLine = true,
            )
        }
    }
}
