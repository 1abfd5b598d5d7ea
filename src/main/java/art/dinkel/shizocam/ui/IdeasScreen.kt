/*
 * Collects an idea, audience, platform, duration and goal, passes them to createFromIdea, and
 * moves to script review once generation ends without an error. Every form field is held with
 * rememberSaveable, so it survives rotation; the screen writes to the view model only when the
 * button is pressed. A local waiting flag, set on the press, ties that press to the later drop of
 * isBusy, and a LaunchedEffect keyed on both decides when to navigate. A dialog describing the
 * local provider appears when the view model raises its flag and local is the selected provider.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.settings.ScriptAiProviderCatalog

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun IdeasScreen(state: AppUiState, viewModel: AppViewModel, navigate: (Screen) -> Unit) {
    var idea by rememberSaveable { mutableStateOf("") }
    var audience by rememberSaveable { mutableStateOf("") }
    var platform by rememberSaveable { mutableStateOf(VideoPlatform.InstagramReel) }
    // Kept as text, so the field can be empty while typing. It becomes a number only on submit.
    var duration by rememberSaveable { mutableStateOf("30") }
    var goal by rememberSaveable { mutableStateOf(VideoGoal.Entertaining) }
    // Saveable, so that a rotation during generation still leads to navigation when the result
    // arrives.
    var waiting by rememberSaveable { mutableStateOf(false) }
    // createFromIdea sets the busy flag at once; once it drops without an error the new project is
    // the selected one.
    LaunchedEffect(waiting, state.isBusy) {
        if (waiting && !state.isBusy) {
            // Reset before navigating, so a later isBusy change, for example from another action,
            // cannot navigate a second time.
            waiting = false
            // On error the user stays on this form with the fields intact. The message is shown by
            // the scaffold above the screen.
            if (state.errorMessage == null) navigate(Screen.ScriptReview)
        }
    }
    // Both conditions are needed: with another provider selected, the flag alone shows no dialog.
    if (state.showLocalLlmSetupDialog && state.aiSettings.providerId == ScriptAiProviderCatalog.local.id) {
        AlertDialog(
            onDismissRequest = viewModel::dismissLocalLlmSetupDialog,
            confirmButton = { TextButton(onClick = viewModel::dismissLocalLlmSetupDialog) { Text("Verstanden") } },
            title = { Text(ScriptAiProviderCatalog.local.displayName) },
            text = { Text(ScriptAiProviderCatalog.local.note) },
        )
    }
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        OutlinedTextField(idea, { idea = it }, Modifier.fillMaxWidth(), label = { Text("Idee") }, minLines = 3)
        OutlinedTextField(audience, { audience = it }, Modifier.fillMaxWidth(), label = { Text("Zielgruppe") })
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            VideoPlatform.entries.forEach { FilterChip(platform == it, { platform = it }, { Text(it.label) }) }
        }
        // Non-digits are dropped as they are typed, so pasting "4 5s" leaves "45". An empty field
        // falls back to 30 seconds on submit, while "0" is passed on as 0.
        OutlinedTextField(
            duration, { duration = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(),
            label = { Text("Dauer (Sekunden)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            VideoGoal.entries.forEach { FilterChip(goal == it, { goal = it }, { Text(it.label) }) }
        }
        Button(
            onClick = {
                waiting = true
                viewModel.createFromIdea(idea, audience, platform, duration.toIntOrNull() ?: 30, goal)
            },
            enabled = !state.isBusy,
        ) { Text("Skript erstellen") }
        if (state.isBusy) {
            CircularProgressIndicator()
            Text("Skript wird erstellt …")
        }
    }
}
