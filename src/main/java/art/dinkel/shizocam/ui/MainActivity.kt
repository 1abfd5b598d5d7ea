/*
 * Hosts the single-activity UI. MainActivity builds AppViewModel from the objects held by
 * ShizoCamApplication and sets the Compose content. ShizoCamScreens switches screens through a
 * saveable Screen value rather than a navigation library. The Screen enum drives both the tab row,
 * where each tab's index is the enum ordinal, and the when that picks the body. Screens move the
 * user either through navigate, which only changes the screen, or through goNext, which first
 * opens a project in the view model and then maps that project's next workflow step to a screen.
 */
package art.dinkel.shizocam.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import art.dinkel.shizocam.ShizoCamApplication
import art.dinkel.shizocam.core.workflow.ProjectNextAction

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as ShizoCamApplication
        val factory = AppViewModel.Factory(app.repository, app.aiProvider, app.settingsStore, app.autoCutRenderer)
        // ViewModelProvider returns the existing AppViewModel after a configuration change, so the
        // factory only builds one when none exists for this activity.
        val viewModel = ViewModelProvider(this, factory)[AppViewModel::class.java]
        setContent { MaterialTheme { ShizoCamScreens(viewModel) } }
    }
}

/**
 * The screen where the user takes the next action.
 */
internal fun ProjectNextAction.screen(): Screen = when (this) {
    ProjectNextAction.EnterIdea -> Screen.Ideas
    ProjectNextAction.ReviewScript -> Screen.ScriptReview
    ProjectNextAction.PrepareRoles -> Screen.RolePrep
    // Recording the next scene and reviewing takes both happen on the recording screen, just as
    // starting the auto-cut and waiting for export share the editing screen.
    ProjectNextAction.RecordNextScene, ProjectNextAction.ReviewTakes -> Screen.Recording
    ProjectNextAction.StartAutoCut, ProjectNextAction.WaitForExport -> Screen.Editing
    ProjectNextAction.ShareVideo -> Screen.Share
}

@Composable
private fun ShizoCamScreens(viewModel: AppViewModel) {
    val state by viewModel.state.collectAsState()
    // Starts on Projects. rememberSaveable keeps the chosen screen across rotation.
    var screen by rememberSaveable { mutableStateOf(Screen.Projects) }
    val navigate: (Screen) -> Unit = { screen = it }
    // openProject is called before the screen switch, so the target screen is asked to show the
    // project that was just opened rather than the one selected before.
    val goNext: (String, ProjectNextAction) -> Unit = { projectId, action ->
        viewModel.openProject(projectId)
        screen = action.screen()
    }
    Scaffold(
        topBar = {
            ScrollableTabRow(selectedTabIndex = screen.ordinal) {
                Screen.entries.forEach { entry ->
                    Tab(selected = entry == screen, onClick = { screen = entry }, text = { Text(entry.label) })
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The error line sits above every screen, so individual screens leave error display to
            // this host.
            state.errorMessage?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
            when (screen) {
                Screen.Projects -> ProjectsScreen(state, viewModel, goNext)
                Screen.Ideas -> IdeasScreen(state, viewModel, navigate)
                Screen.ScriptReview -> ScriptReviewScreen(state, viewModel, navigate)
                Screen.RolePrep -> RolePrepScreen(state, viewModel, navigate)
                Screen.Recording -> RecordingScreen(state, viewModel)
                Screen.Editing -> EditingScreen(state, viewModel)
                Screen.Templates -> TemplatesScreen(state, goNext)
                Screen.Settings -> SettingsScreen(state, viewModel)
                Screen.Share -> ShareScreen(state)
            }
        }
    }
}
