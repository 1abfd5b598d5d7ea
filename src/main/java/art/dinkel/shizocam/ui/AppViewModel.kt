/*
 * Drives the app from one state flow: it seeds demo projects, observes the repository's project
 * list and turns each user action into a coroutine that writes to the repository and then re-reads
 * it. Most writes end in setSelectedProject, which reloads the selected detail, its workflow
 * progress and the whole project list, so the UI always shows repository state rather than local
 * edits. Every state change is a read-copy-write of _state on viewModelScope. AI settings are kept
 * the same way, reloaded from the settings store after each save.
 */
package art.dinkel.shizocam.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import art.dinkel.shizocam.core.ai.AiProvider
import art.dinkel.shizocam.core.demo.DemoProjectSeeder
import art.dinkel.shizocam.core.media.AutoCutRenderer
import art.dinkel.shizocam.core.media.isPlayableVideoUri
import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.SketchTake
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.repository.SketchRepository
import art.dinkel.shizocam.core.settings.AiSettingsStore
import art.dinkel.shizocam.core.workflow.ProjectWorkflowCalculator
import art.dinkel.shizocam.feature.idea.IdeaWorkflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Prefers the exported video; otherwise it takes selected takes in scene order (takes whose scene
 * is missing sort last via Int.MAX_VALUE) and returns the first playable URI. Example: scene 0's
 * take is unplayable and scene 1's is playable, so scene 1's URI is returned; no playable take
 * gives null.
 */
fun finalReviewPreviewUri(detail: ProjectDetail): String? =
    detail.project.exportedVideoUri ?: detail.takes
        .filter { it.isSelected }
        .sortedBy { take -> detail.scenes.firstOrNull { it.id == take.sceneId }?.orderIndex ?: Int.MAX_VALUE }
        .firstOrNull { isPlayableVideoUri(it.videoUri) }
        ?.videoUri

fun exportEditSummary(
    settings: ExportEditSettings,
    targetSeconds: Int
): String {
    // The end shown is targetSeconds minus trimEndSeconds, never below the start: target 30, trim
    // 2 and 5 gives "Trim 2s–25s", while trim end 40 gives 30 − 40 = −10, raised to 2, so "Trim
    // 2s–2s".
    val trimLabel = if (settings.trimStartSeconds == 0 && settings.trimEndSeconds == 0) {
        "kein Trim"
    } else {
        "Trim ${settings.trimStartSeconds}s–${(targetSeconds - settings.trimEndSeconds).coerceAtLeast(settings.trimStartSeconds)}s"
    }
    val subtitleLabel = if (settings.keepSubtitles) "Untertitel an" else "Untertitel aus"
    val overlayLabel = if (settings.keepOverlays) "Overlays an" else "Overlays aus"
    val audioLabel = if (settings.boostAudio) "Audio-Boost" else "Original-Audio"
    // Always four labels, joined with a middle dot.
    return listOf(trimLabel, subtitleLabel, overlayLabel, audioLabel).joinToString(" · ")
}

class AppViewModel(
    private val repository: SketchRepository,
    aiProvider: AiProvider,
    private val settingsStore: AiSettingsStore,
    private val autoCutRenderer: AutoCutRenderer,
) : ViewModel() {
    /**
     * The AI provider is used only through this workflow, which creates projects from ideas.
     */
    private val workflow = IdeaWorkflow(repository, aiProvider)
    private val _state = MutableStateFlow(AppUiState())
    val state: StateFlow<AppUiState> = _state.asStateFlow()

    init {
        refreshAiSettings()
        viewModelScope.launch {
            // Seeding runs before observation starts, so the first emitted list already contains
            // the demo projects.
            DemoProjectSeeder.ensureDemoProjects(repository)
            // collectLatest drops unfinished handling of an older list when a newer one arrives.
            repository.observeProjects().collectLatest { projects ->
                refreshProjectList(projects)
                // Selects the first project only while nothing is selected, so a user's choice is
                // kept across list updates, and a later emission after deletion selects a project
                // again.
                if (_state.value.selectedProject == null && projects.isNotEmpty()) {
                    setSelectedProject(projects.first().id)
                }
            }
        }
    }

    fun createFromIdea(
        idea: String,
        audience: String,
        platform: VideoPlatform,
        duration: Int,
        goal: VideoGoal,
    ) {
        viewModelScope.launch {
            // The setup dialog is hidden and old errors cleared before the possibly slow AI call.
            _state.value = _state.value.copy(isBusy = true, showLocalLlmSetupDialog = false, errorMessage = null)
            runCatching {
                workflow.createProjectFromIdea(
                    idea = idea,
                    targetAudience = audience,
                    platform = platform,
                    durationSeconds = duration,
                    goal = goal,
                )
            }.onSuccess { project ->
                setSelectedProject(project.id)
            }.onFailure { error ->
                _state.value = _state.value.copy(errorMessage = error.message ?: "Projekt konnte nicht erstellt werden")
            }
            // Runs after both success and failure, so the busy flag is always cleared.
            _state.value = _state.value.copy(isBusy = false)
        }
    }

    fun dismissLocalLlmSetupDialog() {
        _state.value = _state.value.copy(showLocalLlmSetupDialog = false)
    }

    fun openProject(projectId: String) {
        viewModelScope.launch {
            setSelectedProject(projectId)
        }
    }

    fun acceptScript(projectId: String) {
        viewModelScope.launch {
            // An unknown project id is ignored without an error message.
            val detail = repository.getProjectDetail(projectId) ?: return@launch
            repository.upsertProject(
                detail.project.copy(
                    status = ProjectStatus.Script,
                    updatedAtMillis = System.currentTimeMillis(),
                ),
            )
            setSelectedProject(projectId)
        }
    }

    fun confirmRolePrep(projectId: String) {
        viewModelScope.launch {
            val detail = repository.getProjectDetail(projectId) ?: return@launch
            repository.upsertProject(
                detail.project.copy(
                    status = ProjectStatus.Recording,
                    updatedAtMillis = System.currentTimeMillis(),
                ),
            )
            setSelectedProject(projectId)
        }
    }

    /**
     * The fake URI contains the scene id and the current millis, so repeated fallback takes get
     * distinct URIs; its duration is the scene's estimate.
     */
    fun addManualTake(scene: SketchScene) {
        addRecordedTake(
            scene = scene,
            videoUri = "app://take/${scene.id}/${System.currentTimeMillis()}.mp4",
            durationSeconds = scene.estimatedDurationSeconds,
            notes = "Fallback-Take ohne CameraX-Datei",
        )
    }

    fun addRecordedTake(
        scene: SketchScene,
        videoUri: String,
        durationSeconds: Int,
        notes: String = "CameraX-v1-Take lokal aufgenommen",
    ) {
        viewModelScope.launch {
            val take = SketchTake(
                sceneId = scene.id,
                videoUri = videoUri,
                durationSeconds = durationSeconds.coerceAtLeast(1),
                rating = 5,
                isSelected = true,
                notes = notes,
            )
            repository.upsertTake(take)
            // Selection is made explicit after the insert so the scene points at this new take.
            repository.selectTakeForScene(scene.id, take.id)
            // Status is updated before reselecting so the refreshed snapshot already shows the new
            // status.
            updateProjectStatusAfterTake(scene.projectId)
            setSelectedProject(scene.projectId)
        }
    }

    fun selectBestTake(sceneId: String, takeId: String, projectId: String) {
        viewModelScope.launch {
            repository.selectTakeForScene(sceneId, takeId)
            updateProjectStatusAfterTake(projectId)
            setSelectedProject(projectId)
        }
    }

    fun startAutoCut(projectId: String) {
        viewModelScope.launch {
            val detail = repository.getProjectDetail(projectId) ?: return@launch
            val progress = ProjectWorkflowCalculator.calculate(detail)
            // Render is refused unless every scene has a selected take, as reported by the
            // workflow progress.
            if (!progress.canExport) {
                _state.value = _state.value.copy(errorMessage = "Noch nicht alle Szenen haben einen ausgewählten Take.")
                return@launch
            }

            _state.value = _state.value.copy(
                isAutoCutRunning = true,
                autoCutElapsedSeconds = 0,
                errorMessage = null,
                statusMessage = null,
            )
            // Child of this coroutine that adds one second per tick; a render of 3.5 s ends with
            // the counter at 3.
            val timerJob = launch {
                while (true) {
                    delay(1_000)
                    _state.value = _state.value.copy(autoCutElapsedSeconds = _state.value.autoCutElapsedSeconds + 1)
                }
            }
            // Shown only after reselecting the project, since that clears the error message.
            var renderError: String? = null
            runCatching {
                // The export settings are read once here; changes made during the render do not
                // affect this output.
                autoCutRenderer.render(detail = detail, settings = _state.value.exportEditSettings)
            }.onSuccess { result ->
                repository.upsertProject(
                    detail.project.copy(
                        status = ProjectStatus.Exported,
                        updatedAtMillis = System.currentTimeMillis(),
                        exportedVideoUri = result.outputUri,
                    ),
                )
                // Integer division truncates: 12_800 ms shows 12s, and a 500-byte file shows 1 KB
                // because of the lower bound.
                _state.value = _state.value.copy(
                    statusMessage = "Auto-Cut gerendert: ${result.durationMs / 1_000}s · ${(result.fileSizeBytes / 1_024).coerceAtLeast(1)} KB. Video kann jetzt angesehen und geteilt werden.",
                )
            }.onFailure { error ->
                renderError = error.message ?: "Auto-Cut konnte nicht gerendert werden"
            }
            // The timer is cancelled before the running flag is cleared, so the counter stops at
            // its final value.
            timerJob.cancel()
            _state.value = _state.value.copy(isAutoCutRunning = false)
            // setSelectedProject leaves statusMessage untouched, so the success message survives
            // the reselect.
            setSelectedProject(projectId)
            renderError?.let { message ->
                _state.value = _state.value.copy(errorMessage = message)
            }
        }
    }

    fun updateExportEditSettings(settings: ExportEditSettings) {
        // Any settings change drops the previous status message, since it described older
        // settings.
        _state.value = _state.value.copy(exportEditSettings = settings, statusMessage = null)
    }

    fun applyExportEditPreview(projectId: String) {
        viewModelScope.launch {
            val detail = repository.getProjectDetail(projectId) ?: return@launch
            val summary = exportEditSummary(_state.value.exportEditSettings, detail.project.targetDurationSeconds)
            // Only the timestamp is updated; the edit settings themselves stay in UI state and
            // reach the video only through the next auto-cut.
            repository.upsertProject(detail.project.copy(updatedAtMillis = System.currentTimeMillis()))
            setSelectedProject(projectId)
            // Set after the reselect so it is the last state written.
            _state.value = _state.value.copy(statusMessage = "Edit vorgemerkt: $summary. Für eine neue MP4-Ausgabe erneut Auto-Schnitt starten.")
        }
    }

    fun updateAiProvider(providerId: String) {
        viewModelScope.launch {
            settingsStore.saveProvider(providerId)
            // Settings are loaded inline, and the key draft is cleared so a key typed for the old
            // provider is not saved under the new one.
            _state.value = _state.value.copy(
                aiSettings = settingsStore.load(),
                apiKeyDraft = "",
                errorMessage = null,
            )
        }
    }

    fun updateAiModel(model: String) {
        viewModelScope.launch {
            settingsStore.saveModel(model)
            // refreshAiSettings launches its own coroutine, so aiSettings updates shortly after
            // this save.
            refreshAiSettings()
        }
    }

    fun updateCustomBaseUrl(baseUrl: String) {
        viewModelScope.launch {
            settingsStore.saveCustomBaseUrl(baseUrl)
            refreshAiSettings()
        }
    }

    fun updateApiKeyDraft(value: String) {
        _state.value = _state.value.copy(apiKeyDraft = value)
    }

    fun saveSelectedProviderApiKey() {
        viewModelScope.launch {
            // The key is stored under the provider currently in state, then the draft is emptied.
            settingsStore.saveApiKey(_state.value.aiSettings.providerId, _state.value.apiKeyDraft)
            _state.value = _state.value.copy(apiKeyDraft = "")
            refreshAiSettings()
        }
    }

    fun clearSelectedProviderApiKey() {
        viewModelScope.launch {
            settingsStore.clearApiKey(_state.value.aiSettings.providerId)
            _state.value = _state.value.copy(apiKeyDraft = "")
            refreshAiSettings()
        }
    }

    fun refreshAiSettings() {
        viewModelScope.launch {
            // Replaces aiSettings with whatever the store holds now; other fields are kept.
            _state.value = _state.value.copy(aiSettings = settingsStore.load())
        }
    }

    fun deleteProject(projectId: String) {
        viewModelScope.launch {
            repository.deleteProject(projectId)
            // Selection and progress are reset to the no-project values, matching AppUiState's
            // defaults.
            _state.value = _state.value.copy(selectedProject = null, selectedProgress = ProjectWorkflowCalculator.calculate(null))
            refreshProjectList(repository.getProjects())
        }
    }

    private suspend fun updateProjectStatusAfterTake(projectId: String) {
        val detail = repository.getProjectDetail(projectId) ?: return
        val progress = ProjectWorkflowCalculator.calculate(detail)
        // First match wins: an export-ready, not-yet-exported project goes to Editing even from
        // Script; a Script project without all takes goes to Recording; anything else, including
        // Exported, stays unchanged.
        val nextStatus = when {
            progress.canExport && detail.project.status != ProjectStatus.Exported -> ProjectStatus.Editing
            detail.project.status == ProjectStatus.Script -> ProjectStatus.Recording
            else -> null
        }
        if (nextStatus != null) {
            repository.upsertProject(detail.project.copy(status = nextStatus, updatedAtMillis = System.currentTimeMillis()))
        }
    }

    private suspend fun setSelectedProject(projectId: String) {
        // A missing project yields a null selection and progress computed for null.
        val detail = repository.getProjectDetail(projectId)
        _state.value = _state.value.copy(
            selectedProject = detail,
            selectedProgress = ProjectWorkflowCalculator.calculate(detail),
            errorMessage = null,
        )
        refreshProjectList(repository.getProjects())
    }

    private suspend fun refreshProjectList(projects: List<SketchProject>) {
        // One detail lookup per project; associate keeps the last entry if two projects share an
        // id.
        val progress = projects.associate { project ->
            val detail = repository.getProjectDetail(project.id)
            project.id to ProjectWorkflowCalculator.calculate(detail)
        }
        _state.value = _state.value.copy(projects = projects, projectProgress = progress)
    }

    class Factory(
        private val repository: SketchRepository,
        private val aiProvider: AiProvider,
        private val settingsStore: AiSettingsStore,
        private val autoCutRenderer: AutoCutRenderer,
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds an AppViewModel from the four held dependencies,
         * cast to the requested type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AppViewModel(repository, aiProvider, settingsStore, autoCutRenderer) as T
    }
}
