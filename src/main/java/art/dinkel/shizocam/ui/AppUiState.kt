/*
 * Holds one immutable snapshot of everything the UI shows; the view model replaces it with copies
 * that change only a few fields.
 */
package art.dinkel.shizocam.ui

import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.settings.ScriptAiSettings
import art.dinkel.shizocam.core.workflow.ProjectProgress
import art.dinkel.shizocam.core.workflow.ProjectWorkflowCalculator

/**
 * Defaults describe a first launch: no projects or selection, progress computed for a null
 * project, and the local LLM setup dialog shown until dismissed or an idea is submitted.
 */
data class AppUiState(
    val projects: List<SketchProject> = emptyList(),
    val projectProgress: Map<String, ProjectProgress> = emptyMap(),
    val selectedProject: ProjectDetail? = null,
    val selectedProgress: ProjectProgress = ProjectWorkflowCalculator.calculate(null),
    val isBusy: Boolean = false,
    val isAutoCutRunning: Boolean = false,
    val autoCutElapsedSeconds: Long = 0,
    val showLocalLlmSetupDialog: Boolean = true,
    val errorMessage: String? = null,
    val aiSettings: ScriptAiSettings = ScriptAiSettings(),
    val apiKeyDraft: String = "",
    val exportEditSettings: ExportEditSettings = ExportEditSettings(),
    val statusMessage: String? = null
)
