/*
 * Stores one scene of a project as an immutable value, tied to a role by roleId and ordered by
 * orderIndex.
 */
package art.dinkel.shizocam.core.model

import java.util.UUID

data class SketchScene(
    val id: String = UUID.randomUUID().toString(),
    val projectId: String,
    val roleId: String,
    val orderIndex: Int,
    val dialogueText: String,
    val emotion: String,
    val lookDirection: LookDirection,
    val cameraHint: String,
    val overlayText: String,
    val estimatedDurationSeconds: Int,
    val notes: String = "",
)
