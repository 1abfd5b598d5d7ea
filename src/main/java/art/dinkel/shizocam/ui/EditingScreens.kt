/*
 * Two project screens that read AppUiState and write back only through AppViewModel. EditingScreen
 * edits the export settings and starts a preview or the auto-cut; ShareScreen hands the playable
 * video to other apps. Both draw NoProjectSelected and stop when no project is selected. Every
 * edit copies the current exportEditSettings with one field changed and passes the copy to
 * updateExportEditSettings. The screen therefore keeps no state of its own, and what it shows is
 * whatever the view model emits next.
 */
package art.dinkel.shizocam.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * A Switch followed by its label, 8 dp apart and centred vertically. The caller's lambda decides
 * what a toggle changes.
 */
@Composable
private fun EditSwitch(label: String, checked: Boolean, onChecked: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Switch(checked, onChecked)
        Text(label)
    }
}

@Composable
internal fun EditingScreen(state: AppUiState, viewModel: AppViewModel) {
    // Without a selected project, the placeholder is drawn and the function returns before any
    // field is composed.
    val detail = state.selectedProject ?: return NoProjectSelected()
    val edit = state.exportEditSettings
    val projectId = detail.project.id
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(detail.project.title, fontWeight = FontWeight.Bold)
        // Text that is not an integer is stored as 0, and the field then shows the stored value.
        // Typing "x" after "12" gives "12x", which fails toIntOrNull and shows 0; clearing the
        // field also shows 0, while "-3" parses and is kept as -3.
        OutlinedTextField(
            edit.trimStartSeconds.toString(), { viewModel.updateExportEditSettings(edit.copy(trimStartSeconds = it.toIntOrNull() ?: 0)) },
            Modifier.fillMaxWidth(), label = { Text("Trim Anfang (s)") }, singleLine = true,
        )
        OutlinedTextField(
            edit.trimEndSeconds.toString(), { viewModel.updateExportEditSettings(edit.copy(trimEndSeconds = it.toIntOrNull() ?: 0)) },
            Modifier.fillMaxWidth(), label = { Text("Trim Ende (s)") }, singleLine = true,
        )
        EditSwitch("Untertitel", edit.keepSubtitles) { viewModel.updateExportEditSettings(edit.copy(keepSubtitles = it)) }
        EditSwitch("Overlays", edit.keepOverlays) { viewModel.updateExportEditSettings(edit.copy(keepOverlays = it)) }
        EditSwitch("Audio-Boost", edit.boostAudio) { viewModel.updateExportEditSettings(edit.copy(boostAudio = it)) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // "Übernehmen" asks the view model to apply the current settings to this project. The
            // auto-cut button is disabled while a run is in progress, so it cannot be started
            // twice from here.
            OutlinedButton(onClick = { viewModel.applyExportEditPreview(projectId) }) { Text("Übernehmen") }
            Button(onClick = { viewModel.startAutoCut(projectId) }, enabled = !state.isAutoCutRunning) { Text("Auto-Schnitt starten") }
        }
        // Elapsed seconds come from state, so this screen only displays the counter and never
        // times anything itself.
        if (state.isAutoCutRunning) Text("Auto-Schnitt läuft … ${state.autoCutElapsedSeconds}s")
        state.statusMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }
}

@Composable
internal fun ShareScreen(state: AppUiState) {
    val detail = state.selectedProject ?: return NoProjectSelected()
    val context = LocalContext.current
    // The preview is held as a string and parsed here. When there is no preview, a message
    // replaces the whole screen.
    val video = finalReviewPreviewUri(detail)?.let(Uri::parse)
        ?: return Text("Noch kein abspielbares Video.", Modifier.padding(16.dp))
    // App files go out as content URIs through the FileProvider; content URIs stay as they are.
    val contentUri = if (video.scheme == "file") context.fileProviderUri(File(video.path!!)) else video
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(detail.project.title, fontWeight = FontWeight.Bold)
        Text("Video: ${video.lastPathSegment}")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "video/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                )
            }) { Text("Video öffnen") }
            // The chooser makes the user pick the target app each time. The stream is the same
            // content URI the open button uses.
            OutlinedButton(onClick = {
                val send = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, contentUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, "Video teilen"))
            }) { Text("Video teilen") }
        }
    }
}
