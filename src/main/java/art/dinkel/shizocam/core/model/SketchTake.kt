/*
 * Records one take of a scene by sceneId, pointing to its video by a URI string.
 */
package art.dinkel.shizocam.core.model

import java.util.UUID

/**
 * createdAtMillis defaults to the epoch-millisecond time at construction.
 */
data class SketchTake(
    val id: String = UUID.randomUUID().toString(),
    val sceneId: String,
    val videoUri: String,
    val durationSeconds: Int,
    val rating: Int = 0,
    val isSelected: Boolean = false,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val notes: String = "",
)
