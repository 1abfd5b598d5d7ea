/*
 * Holds one scene beat's dialogue, emotion, camera hint and overlay text.
 */
package art.dinkel.shizocam.core.demo

private data class SceneSpec(
    val beat: String,
    val dialogue: String,
    val emotion: String,
    val cameraHint: String,
    val overlay: String,
)
