/*
 * Maps one row of the takes table, a recorded video for a scene, to the SketchTake model.
 */
package art.dinkel.shizocam.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import art.dinkel.shizocam.core.model.SketchTake

@Entity(tableName = "takes")
data class TakeEntity(
    @PrimaryKey val id: String,
    val sceneId: String,
    val videoUri: String,
    val durationSeconds: Int,
    val rating: Int,
    val isSelected: Boolean,
    val createdAtMillis: Long,
    val notes: String
) {
    /**
     * The arguments are positional, so reordering fields here or in SketchTake silently swaps
     * values of the same type.
     */
    fun toModel(): SketchTake = SketchTake(
        id, sceneId, videoUri, durationSeconds, rating, isSelected, createdAtMillis, notes
    )
}
