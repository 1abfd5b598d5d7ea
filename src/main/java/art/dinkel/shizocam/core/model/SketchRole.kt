/*
 * Holds one role of a project as an immutable value, with German default hints for performance.
 */
package art.dinkel.shizocam.core.model

import java.util.UUID

/**
 * Each construction without an id draws a new random UUID string; copy() keeps the existing one.
 */
data class SketchRole(
    val id: String = UUID.randomUUID().toString(),
    val projectId: String,
    val name: String,
    val description: String,
    val voiceStyle: String = "natürlich",
    val bodyLanguage: String = "klar erkennbar",
    val outfitHint: String = "kleines Detail ändern",
    val propHint: String = "optional",
    val color: Long = 0xFF7C3AED,
    val screenPosition: ScreenPosition = ScreenPosition.Center,
    val defaultLookDirection: LookDirection = LookDirection.Camera,
    val textStyle: String = "emotional",
)
