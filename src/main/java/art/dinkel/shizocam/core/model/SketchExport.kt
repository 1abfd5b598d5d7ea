/*
 * Describes one export of a project, tied to it by projectId and pointing at outputUri.
 */
package art.dinkel.shizocam.core.model

import java.util.UUID

/**
 * Unless given, the id is a fresh random UUID, the time is now, and it is 9:16, 1080p, subtitled.
 */
data class SketchExport(
    val id: String = UUID.randomUUID().toString(),
    val projectId: String,
    val outputUri: String,
    val aspectRatio: String = "9:16",
    val resolution: String = "1080p",
    val includeSubtitles: Boolean = true,
    val createdAtMillis: Long = System.currentTimeMillis()
)
