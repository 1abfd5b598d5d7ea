/*
 * Defines the Room row for the roles table, tied to a project through projectId, and converts it
 * back into a SketchRole.
 */
package art.dinkel.shizocam.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.ScreenPosition
import art.dinkel.shizocam.core.model.SketchRole

/**
 * orderIndex is filled from the argument passed to SketchRole.toEntity.
 */
@Entity(tableName = "roles")
data class RoleEntity(
    @PrimaryKey val id: String,
    val projectId: String,
    val name: String,
    val description: String,
    val voiceStyle: String,
    val bodyLanguage: String,
    val outfitHint: String,
    val propHint: String,
    val color: Long,
    val screenPosition: String,
    val defaultLookDirection: String,
    val textStyle: String,
    val orderIndex: Int
) {
    /**
     * orderIndex is not passed to SketchRole, so it exists only in the row; both enum columns are
     * parsed with valueOf, which throws if a stored name matches no constant.
     */
    fun toModel(): SketchRole = SketchRole(
        id = id, projectId = projectId, name = name, description = description, voiceStyle = voiceStyle,
        bodyLanguage = bodyLanguage, outfitHint = outfitHint, propHint = propHint, color = color,
        screenPosition = ScreenPosition.valueOf(screenPosition),
        defaultLookDirection = LookDirection.valueOf(defaultLookDirection), textStyle = textStyle
    )
}
