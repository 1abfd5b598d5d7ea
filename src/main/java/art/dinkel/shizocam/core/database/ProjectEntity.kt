/*
 * Defines the Room row for the projects table and converts it back into a SketchProject, reversing
 * SketchProject.toEntity.
 */
package art.dinkel.shizocam.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.VideoPlatform

/**
 * The String id is the primary key, and createdAtMillis is stored in a column named createdAt, so
 * raw queries must use that column name.
 */
@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String,
    val status: String,
    val platform: String,
    val targetDurationSeconds: Int,
    @ColumnInfo(name = "createdAt") val createdAtMillis: Long,
    val updatedAtMillis: Long,
    val thumbnailUri: String?,
    val exportedVideoUri: String?,
    val favorite: Boolean
) {
    /**
     * status and platform hold enum constant names, and valueOf throws IllegalArgumentException if
     * a stored value matches no constant.
     */
    fun toModel(): SketchProject = SketchProject(
        id = id, title = title, description = description, status = ProjectStatus.valueOf(status),
        platform = VideoPlatform.valueOf(platform), targetDurationSeconds = targetDurationSeconds,
        createdAtMillis = createdAtMillis, updatedAtMillis = updatedAtMillis, thumbnailUri = thumbnailUri,
        exportedVideoUri = exportedVideoUri, favorite = favorite
    )
}
