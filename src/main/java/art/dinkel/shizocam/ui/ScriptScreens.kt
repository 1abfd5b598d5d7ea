/*
 * Shows a generated script for review and then the per-role preparation view, both drawn from the
 * selected project's detail. Accepting the script or confirming role prep calls the view model and
 * switches screens in the same click, without waiting for that call to finish. NoProjectSelected
 * is the placeholder that every project screen returns when nothing is selected.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.dinkel.shizocam.core.model.SketchRole

@Composable
internal fun NoProjectSelected() {
    Text("Kein Projekt ausgewählt.", Modifier.padding(16.dp))
}

@Composable
internal fun ScriptReviewScreen(state: AppUiState, viewModel: AppViewModel, navigate: (Screen) -> Unit) {
    val detail = state.selectedProject ?: return NoProjectSelected()
    // Maps role id to role name. A scene whose role id is not in the map shows an empty name
    // instead of failing.
    val roleNames = detail.roles.associate { it.id to it.name }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text(detail.project.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(detail.project.description)
        }
        items(detail.roles, key = { it.id }) { role -> Text("Rolle: ${role.name} – ${role.description}") }
        // Sorted by orderIndex, so the display order does not depend on the order in which detail
        // lists the scenes.
        items(detail.scenes.sortedBy { it.orderIndex }, key = { it.id }) { scene ->
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Szene ${scene.orderIndex} · ${roleNames[scene.roleId].orEmpty()} · ${scene.estimatedDurationSeconds}s", fontWeight = FontWeight.Bold)
                    Text(scene.dialogueText)
                    Text("Emotion: ${scene.emotion} · Blick: ${scene.lookDirection.label}")
                    Text("Kamera: ${scene.cameraHint}")
                    Text("Overlay: ${scene.overlayText}")
                }
            }
        }
        item {
            // navigate runs right after acceptScript returns, whatever that call does in the
            // background.
            Button(onClick = {
                viewModel.acceptScript(detail.project.id)
                navigate(Screen.RolePrep)
            }) { Text("Skript übernehmen") }
        }
    }
}

@Composable
internal fun RolePrepScreen(state: AppUiState, viewModel: AppViewModel, navigate: (Screen) -> Unit) {
    val detail = state.selectedProject ?: return NoProjectSelected()
    val roles = detail.roles
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // This items overload takes a count plus key and contentType functions of the index.
        // RolePrepItemKey.build and RolePrepItemContentType.build produce these functions from the
        // role list.
        items(
            count = roles.size,
            key = RolePrepItemKey.build({ (it as SketchRole).id }, roles),
            contentType = RolePrepItemContentType.build(RolePrepNoContentType, roles),
        ) { index ->
            val role = roles[index]
            // Each card gets only its own role's scenes, in script order. The totals sum wordsIn
            // over the dialogue and estimatedDurationSeconds over those same scenes.
            val scenes = detail.scenes.filter { it.roleId == role.id }.sortedBy { it.orderIndex }
            ElevatedCard(Modifier.fillMaxWidth()) {
                RolePrepCardContent(role, scenes, scenes.sumOf { it.dialogueText.wordsIn() }, scenes.sumOf { it.estimatedDurationSeconds })
            }
        }
        item {
            // onConfirm receives a project id, confirms role prep for it, and then moves to
            // Recording.
            RolePrepConfirm(onConfirm = { projectId ->
                viewModel.confirmRolePrep(projectId)
                navigate(Screen.Recording)
            }, detail = detail)
        }
    }
}
