/*
 * Derives a project's progress summary from its scenes, takes, roles, exports and status. Scenes
 * are ordered by orderIndex, takes are reduced to sets of scene ids, and the set differences give
 * the missing scenes, the export gate and the workflow state. The state then picks the next
 * action. A null detail yields an empty draft summary asking for an idea.
 */
package art.dinkel.shizocam.core.workflow

import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.ProjectStatus

object ProjectWorkflowCalculator {
    fun calculate(detail: ProjectDetail?): ProjectProgress {
        if (detail == null) {
            return ProjectProgress(
                totalScenes = 0,
                recordedSceneCount = 0,
                selectedScenes = 0,
                missingSceneIds = emptyList(),
                nextSceneId = null,
                state = ProjectWorkflowState.DraftIdea,
                nextAction = ProjectNextAction.EnterIdea,
                canExport = false,
            )
        }

        // Sorting makes missingSceneIds, and so nextSceneId, follow scene order, not storage
        // order.
        val scenes = detail.scenes.sortedBy { it.orderIndex }
        val sceneIds = scenes.map { it.id }.toSet()
        // Takes whose sceneId is not one of this project's scenes are dropped here and in
        // recordedSceneIds, so they never count toward progress.
        val selectedSceneIds = detail.takes
            .filter { it.isSelected && it.sceneId in sceneIds }
            .map { it.sceneId }
            .toSet()
        val recordedSceneIds = detail.takes
            .filter { it.sceneId in sceneIds }
            .map { it.sceneId }
            .toSet()
        // Example: scenes A, B and C, a selected take on A and an unselected take on B give
        // selected {A}, recorded {A, B}, missing [B, C] and nextSceneId B.
        val missingSceneIds = scenes
            .map { it.id }
            .filterNot { it in selectedSceneIds }
        // With no scenes, missingSceneIds is empty too, so the isNotEmpty check keeps an empty
        // project from being exportable.
        val canExport = scenes.isNotEmpty() && missingSceneIds.isEmpty()
        val hasExport = detail.project.exportedVideoUri != null || detail.exports.isNotEmpty()
        // The order of the branches matters. Export checks come first, so an exported project
        // stays ReadyToShare whatever its scenes. A Script status gives RolePrepNeeded even when
        // every scene already has a selected take. In the example above, with roles and a
        // non-Script status, B is recorded but unselected, which gives NeedsTakeReview.
        val state = when {
            hasExport -> ProjectWorkflowState.ReadyToShare
            detail.project.status == ProjectStatus.Exported -> ProjectWorkflowState.ReadyToShare
            scenes.isEmpty() -> ProjectWorkflowState.GeneratedScript
            detail.roles.isEmpty() -> ProjectWorkflowState.GeneratedScript
            detail.project.status == ProjectStatus.Script -> ProjectWorkflowState.RolePrepNeeded
            canExport -> ProjectWorkflowState.ReadyForAutoCut
            recordedSceneIds.any { it !in selectedSceneIds } -> ProjectWorkflowState.NeedsTakeReview
            else -> ProjectWorkflowState.ReadyToRecord
        }
        // The when is exhaustive over ProjectWorkflowState, so any new enum constant needs a
        // branch here before this compiles. It also maps states that the branches above never
        // produce.
        val nextAction = when (state) {
            ProjectWorkflowState.DraftIdea -> ProjectNextAction.EnterIdea
            ProjectWorkflowState.GeneratedScript -> ProjectNextAction.ReviewScript
            ProjectWorkflowState.RolePrepNeeded -> ProjectNextAction.PrepareRoles
            ProjectWorkflowState.ReadyToRecord,
            ProjectWorkflowState.RecordingInProgress,
            -> ProjectNextAction.RecordNextScene
            ProjectWorkflowState.NeedsTakeReview -> ProjectNextAction.ReviewTakes
            ProjectWorkflowState.ReadyForAutoCut -> ProjectNextAction.StartAutoCut
            ProjectWorkflowState.Exporting -> ProjectNextAction.WaitForExport
            ProjectWorkflowState.Exported,
            ProjectWorkflowState.ReadyToShare,
            -> ProjectNextAction.ShareVideo
        }
        return ProjectProgress(
            totalScenes = scenes.size,
            recordedSceneCount = recordedSceneIds.size,
            selectedScenes = selectedSceneIds.size,
            missingSceneIds = missingSceneIds,
            nextSceneId = missingSceneIds.firstOrNull(),
            state = state,
            nextAction = nextAction,
            canExport = canExport,
        )
    }
}
