/*
 * Maps one row of the scenes table to the SketchScene model, with the look direction stored as
 * text and turned back into the LookDirection enum on read.
 */
package art.dinkel.shizocam.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.SketchScene

@Entity(tableName = "scenes")
data class SceneEntity(
    @PrimaryKey val id: String,
    val projectId: String,
    val roleId: String,
    val orderIndex: Int,
    val dialogueText: String,
    val emotion: String,
    val lookDirection: String,
    val cameraHint: String,
    val overlayText: String,
    val estimatedDurationSeconds: Int,
    val notes: String
) {
    /**
     * LookDirection.valueOf throws IllegalArgumentException unless the stored text exactly matches
     * a constant name. The arguments are positional, so they must stay in SketchScene's
     * constructor order.
     */
    fun toModel(): SketchScene = SketchScene(
        id, projectId, roleId, orderIndex, dialogueText, emotion,
        LookDirection.valueOf(lookDirection), cameraHint, overlayText,
        estimatedDurationSeconds, notes
    )
}
