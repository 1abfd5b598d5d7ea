/*
 * Converts the project, role, scene and take models into their Room rows, one extension function
 * each. Enum fields are stored as their constant names, and each entity's toModel reads them back
 * with valueOf, so renaming a constant makes older rows fail to load.
 */
package art.dinkel.shizocam.core.database

import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.SketchTake

fun SketchProject.toEntity(): ProjectEntity = ProjectEntity(
    id = id, title = title, description = description, status = status.name,
    platform = platform.name, targetDurationSeconds = targetDurationSeconds, createdAtMillis = createdAtMillis,
    updatedAtMillis = updatedAtMillis, thumbnailUri = thumbnailUri, exportedVideoUri = exportedVideoUri,
    favorite = favorite
)

/**
 * The role's order within its project comes from the caller as orderIndex, for example its index
 * in the project's role list, rather than from the role itself.
 */
fun SketchRole.toEntity(orderIndex: Int): RoleEntity = RoleEntity(
    id = id, projectId = projectId, name = name, description = description, voiceStyle = voiceStyle,
    bodyLanguage = bodyLanguage, outfitHint = outfitHint, propHint = propHint, color = color,
    screenPosition = screenPosition.name, defaultLookDirection = defaultLookDirection.name, textStyle = textStyle,
    orderIndex = orderIndex
)

/**
 * Unlike roles, a scene carries its own orderIndex; lookDirection is stored by constant name.
 */
fun SketchScene.toEntity(): SceneEntity = SceneEntity(
    id = id, projectId = projectId, roleId = roleId, orderIndex = orderIndex, dialogueText = dialogueText,
    emotion = emotion, lookDirection = lookDirection.name, cameraHint = cameraHint, overlayText = overlayText,
    estimatedDurationSeconds = estimatedDurationSeconds, notes = notes
)

/**
 * Takes link to their scene only through sceneId.
 */
fun SketchTake.toEntity(): TakeEntity = TakeEntity(
    id = id, sceneId = sceneId, videoUri = videoUri, durationSeconds = durationSeconds, rating = rating,
    isSelected = isSelected, createdAtMillis = createdAtMillis, notes = notes
)
