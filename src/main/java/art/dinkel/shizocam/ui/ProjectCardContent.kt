/*
 * Renders one project as a card in a Compose list: a title with a progress chip, the description,
 * a summary line, and two buttons that pass the project's id back through callbacks supplied by
 * the caller. ProjectCardContent holds the project, its optional progress and the callbacks, and
 * its invoke lays them out inside the given ColumnScope. Click handlers come from top-level
 * factory functions and are wrapped in remember, so each lambda is reused until one of its keys
 * changes. When progress is null, each part falls back: the chip shows the status name, the counts
 * read 0/0, and the main button opens the project.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.workflow.ProjectNextAction
import art.dinkel.shizocam.core.workflow.ProjectProgress

internal class ProjectCardContent(
    private val project: SketchProject,
    private val progress: ProjectProgress?,
    private val onGoNext: (String, ProjectNextAction) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onDelete: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            Column(
                Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // weight(1f) gives the title all leftover width, so a long title shrinks and
                    // the chip keeps its natural size at the right edge.
                    Text(project.title, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    // The progress chip is informational only; its click does nothing.
                    AssistChip(onClick = remember { ProjectCardChipClick }, label = { ProjectCardChipLabel(progress, project) })
                }
                Text(project.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // With 3 of 5 scenes selected and a 30-second target, this reads "<label> · 30s ·
                // 3/5 Szenen exportbereit"; a null progress shows 0/0.
                Text("${project.platform.label} · ${project.targetDurationSeconds}s · ${progress?.selectedScenes ?: 0}/${progress?.totalScenes ?: 0} Szenen exportbereit")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // All four captured values are keys, so a change in progress or a callback
                    // builds a new lambda instead of keeping stale values.
                    Button(
                        onClick = remember(progress, onGoNext, project, onOpen) { ProjectCardStartClick(progress, onOpen, project, onGoNext) },
                        content = { ProjectCardStartLabel(progress) }
                    )
                    OutlinedButton(
                        onClick = remember(onDelete, project) { ProjectCardDeleteClick(onDelete, project) },
                        content = { ProjectCardDeleteLabel() }
                    )
                }
            }
        }
    }
}

/**
 * One shared no-op instance, so remember on the chip hands back the same lambda on every
 * recomposition.
 */
internal val ProjectCardChipClick: () -> Unit = {}

@Composable
internal fun ProjectCardChipLabel(progress: ProjectProgress?, project: SketchProject) {
    Text(progress?.progressLabel ?: project.status.name)
}

/**
 * Goes to the next action when progress is known; without progress the project is just opened.
 */
internal fun ProjectCardStartClick(
    progress: ProjectProgress?,
    onOpen: (String) -> Unit,
    project: SketchProject,
    onGoNext: (String, ProjectNextAction) -> Unit
): () -> Unit = {
    if (progress != null) onGoNext(project.id, progress.nextAction) else onOpen(project.id)
}

@Composable
internal fun ProjectCardStartLabel(progress: ProjectProgress?) {
    Text(progress?.nextAction?.label ?: "Öffnen")
}

internal fun ProjectCardDeleteClick(onDelete: (String) -> Unit, project: SketchProject): () -> Unit = { onDelete(project.id) }

@Composable
internal fun ProjectCardDeleteLabel() {
    Text("Löschen")
}
