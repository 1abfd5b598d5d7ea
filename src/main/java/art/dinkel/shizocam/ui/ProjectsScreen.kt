/*
 * Lists the user's projects and the demo templates as cards. ProjectsScreen keys each card by
 * project id and hands the project's progress and the next-step, open and delete callbacks to
 * ProjectCardContent. TemplatesScreen builds its list once from DemoProjectSeeder and opens a demo
 * at the step named by its stored progress.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.dinkel.shizocam.core.demo.DemoProjectSeeder
import art.dinkel.shizocam.core.workflow.ProjectNextAction

@Composable
internal fun ProjectsScreen(state: AppUiState, viewModel: AppViewModel, goNext: (String, ProjectNextAction) -> Unit) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keyed by id, so a card keeps its state when projects above it are added or removed.
        // ProjectsNoContentType puts every item in one content type.
        items(state.projects, key = { it.id }, contentType = ProjectsNoContentType) { project ->
            ElevatedCard(Modifier.fillMaxWidth()) {
                // Progress may be missing for a project, in which case null is passed. The
                // returned value is invoked with the card's ColumnScope.
                ProjectCardContent(project, state.projectProgress[project.id], goNext, viewModel::openProject, viewModel::deleteProject)(this)
            }
        }
    }
}

/**
 * The demo projects as templates; a deleted demo has no progress and opens on the idea form.
 */
@Composable
internal fun TemplatesScreen(state: AppUiState, goNext: (String, ProjectNextAction) -> Unit) {
    // remember keeps the demo list for the life of this composition instead of rebuilding it on
    // every recomposition.
    val demos = remember { DemoProjectSeeder.demoProjects() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(demos, key = { it.project.id }) { demo ->
            val projectId = demo.project.id
            ElevatedCard(
                onClick = { goNext(projectId, state.projectProgress[projectId]?.nextAction ?: ProjectNextAction.EnterIdea) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(demo.project.title, fontWeight = FontWeight.Bold)
                    Text(demo.project.description)
                }
            }
        }
    }
}
