/*
 * Records takes for each scene with the system camera app and lists the takes already stored. The
 * record button makes a target file under the app's movies folder, saves the scene id and path in
 * saveable state, and launches CaptureVideo with a FileProvider URI for that file. The result
 * callback reads those saved values back, measures the video and passes the take to
 * addRecordedTake. Scenes are listed by orderIndex, with the one named by nextSceneId highlighted,
 * and any unselected take can be marked as its scene's best. A fallback button adds a take without
 * recording.
 */
package art.dinkel.shizocam.ui

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File

/**
 * Content URI of an app file, for the camera, a player or the share sheet.
 */
internal fun Context.fileProviderUri(file: File): Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)

/**
 * Whole seconds of a recorded video, rounded; null when the file holds no readable duration.
 */
private fun videoSeconds(file: File): Int? = runCatching {
    // runCatching turns every failure, from an unreadable file to a non-numeric value, into null.
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(file.path)
        // The duration metadata is in milliseconds, and the caller rounds it to the nearest
        // second: 2499 ms gives (2499 + 500) / 1000 = 2, while 2500 ms gives 3.
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
    } finally {
        // Released in finally, so a failed setDataSource still frees the retriever.
        retriever.release()
    }
}.getOrNull()?.let { ((it + 500) / 1_000).toInt() }

@Composable
internal fun RecordingScreen(state: AppUiState, viewModel: AppViewModel) {
    val detail = state.selectedProject ?: return NoProjectSelected()
    val context = LocalContext.current
    // The scene and file of a capture in progress, kept while the camera app is in front.
    var pendingSceneId by rememberSaveable { mutableStateOf<String?>(null) }
    var pendingPath by rememberSaveable { mutableStateOf<String?>(null) }
    // Saveable state matters here because the activity can be recreated while the camera app is in
    // front, and plain remember would lose which scene and file the result belongs to.
    val capture = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { recorded ->
        val scene = detail.scenes.firstOrNull { it.id == pendingSceneId }
        val file = pendingPath?.let(::File)
        // Cleared before the checks, so a cancelled or failed capture leaves nothing behind for
        // the next result.
        pendingSceneId = null
        pendingPath = null
        // A cancelled capture, a scene no longer in the project, or an empty file adds no take.
        if (recorded && scene != null && file != null && file.length() > 0) {
            // The take stores a file URI. When the duration cannot be read, the scene's estimated
            // seconds are used instead.
            viewModel.addRecordedTake(scene, Uri.fromFile(file).toString(), videoSeconds(file) ?: scene.estimatedDurationSeconds)
        }
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(detail.scenes.sortedBy { it.orderIndex }, key = { it.id }) { scene ->
            val isNext = scene.id == state.selectedProgress.nextSceneId
            val colors = if (isNext) CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer) else CardDefaults.elevatedCardColors()
            ElevatedCard(Modifier.fillMaxWidth(), colors = colors) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Szene ${scene.orderIndex}${if (isNext) " · als Nächstes" else ""}", fontWeight = FontWeight.Bold)
                    Text(scene.dialogueText)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = {
                            val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, "movies"), "shizocam/takes")
                            val file = File(dir.apply { mkdirs() }, "take_${scene.id.take(8)}_${System.currentTimeMillis()}.mp4")
                            pendingSceneId = scene.id
                            pendingPath = file.path
                            capture.launch(context.fileProviderUri(file))
                        }) { Text("Aufnehmen") }
                        OutlinedButton(onClick = { viewModel.addManualTake(scene) }) { Text("Fallback-Take") }
                    }
                    // Takes keep the order in which detail lists them. Only unselected takes offer
                    // the select button.
                    detail.takes.filter { it.sceneId == scene.id }.forEach { take ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "★${take.rating} · ${take.durationSeconds}s · ${take.notes}${if (take.isSelected) " · ausgewählt" else ""}",
                                Modifier.weight(1f),
                            )
                            if (!take.isSelected) {
                                TextButton(onClick = { viewModel.selectBestTake(scene.id, take.id, detail.project.id) }) { Text("Als besten Take wählen") }
                            }
                        }
                    }
                }
            }
        }
    }
}
