/*
 * Plain data for a sketch outline with alternative hook and cta options, roles, scenes and
 * overlays.
 */
package art.dinkel.shizocam.core.model

data class SketchPlan(
    val title: String,
    val hookOptions: List<String>,
    val roles: List<GeneratedRole>,
    val scenes: List<GeneratedScene>,
    val overlays: List<String>,
    val caption: String,
    val ctaOptions: List<String>
)
