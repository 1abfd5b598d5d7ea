/*
 * Describes one take's kept segment: its video, length, and millisecond range inside that take.
 */
package art.dinkel.shizocam.core.media

data class AutoCutClipPlan(
    val sceneId: String,
    val takeId: String,
    val videoUri: String,
    val sourceDurationSeconds: Int,
    val clipStartMs: Long,
    val clipEndMs: Long,
    val overlayText: String,
)
