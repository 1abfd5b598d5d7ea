/*
 * Export edit choices; defaults mean no trim, subtitles and overlays kept.
 */
package art.dinkel.shizocam.ui

data class ExportEditSettings(
    val trimStartSeconds: Int = 0,
    val trimEndSeconds: Int = 0,
    val keepSubtitles: Boolean = true,
    val keepOverlays: Boolean = true,
    val boostAudio: Boolean = false
)
