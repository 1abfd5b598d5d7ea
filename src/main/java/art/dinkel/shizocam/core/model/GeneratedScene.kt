/*
 * Describes one numbered generated scene: role, dialogue, emotion, gaze, camera hint, overlay text
 * and estimated seconds.
 */
package art.dinkel.shizocam.core.model

data class GeneratedScene(
    val sceneNumber: Int,
    val roleName: String,
    val dialogueText: String,
    val emotion: String,
    val lookDirection: LookDirection,
    val cameraHint: String,
    val overlayText: String,
    val estimatedDurationSeconds: Int,
)
