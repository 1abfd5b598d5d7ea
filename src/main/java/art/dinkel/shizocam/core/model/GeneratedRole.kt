/*
 * Describes one generated character: name, description, gaze direction and on-screen placement.
 */
package art.dinkel.shizocam.core.model

data class GeneratedRole(
    val name: String,
    val description: String,
    val lookDirection: LookDirection,
    val screenPosition: ScreenPosition,
)
