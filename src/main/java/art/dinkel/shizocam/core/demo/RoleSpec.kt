/*
 * Holds a named role with its description, gaze direction and screen placement.
 */
package art.dinkel.shizocam.core.demo

import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.ScreenPosition

private data class RoleSpec(
    val name: String,
    val description: String,
    val look: LookDirection,
    val position: ScreenPosition,
)
