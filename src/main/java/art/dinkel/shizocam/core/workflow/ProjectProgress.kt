/*
 * Summarizes a project's scene recording and selection counts with its workflow state, next action
 * and export readiness.
 */
package art.dinkel.shizocam.core.workflow

data class ProjectProgress(
    val totalScenes: Int,
    val recordedSceneCount: Int,
    val selectedScenes: Int,
    val missingSceneIds: List<String>,
    val nextSceneId: String?,
    val state: ProjectWorkflowState,
    val nextAction: ProjectNextAction,
    val canExport: Boolean
) {
    val progressLabel: String
        get() = when {
            totalScenes == 0 -> "Skript fehlt"
            canExport -> "Bereit für Auto-Schnitt"
            else -> "$selectedScenes/$totalScenes Szenen bereit"
        }
}
