/*
 * Core project record; a new one gets a random UUID, Idea status, InstagramReel platform and a
 * 30-second target.
 */
package art.dinkel.shizocam.core.model

import java.util.UUID

/**
 * updatedAtMillis defaults to createdAtMillis, and copy() keeps both unless they are passed in.
 */
data class SketchProject(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val description: String,
    val status: ProjectStatus = ProjectStatus.Idea,
    val platform: VideoPlatform = VideoPlatform.InstagramReel,
    val targetDurationSeconds: Int = 30,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = createdAtMillis,
    val thumbnailUri: String? = null,
    val exportedVideoUri: String? = null,
    val favorite: Boolean = false
)
