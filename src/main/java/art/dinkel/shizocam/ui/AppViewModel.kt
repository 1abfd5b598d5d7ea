package art.dinkel.shizocam.ui

import art.dinkel.shizocam.core.media.isPlayableVideoUri
import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.SketchTake

/**
 * An exported video wins; otherwise the first playable selected take in scene order. Takes whose
 * scene is missing sort last, and the result is null when none is playable.
 */
fun finalReviewPreviewUri(detail: ProjectDetail): String? =
    detail.project.exportedVideoUri ?: detail.takes
        .filter { it.isSelected }
        .sortedBy { take -> detail.scenes.firstOrNull { it.id == take.sceneId }?.orderIndex ?: Int.MAX_VALUE }
        .firstOrNull { isPlayableVideoUri(it.videoUri) }
        ?.videoUri

fun exportEditSummary(
    settings: ExportEditSettings,
    targetSeconds: Int
): String {
    // The end label is the target minus the end trim, never below the start. Target 30, trims 5
    // and 10 give "Trim 5s–20s".
    val trimLabel = if (settings.trimStartSeconds == 0 && settings.trimEndSeconds == 0) {
        "kein Trim"
    } else {
        "Trim ${settings.trimStartSeconds}s–${(targetSeconds - settings.trimEndSeconds).coerceAtLeast(settings.trimStartSeconds)}s"
    }
    val subtitleLabel = if (settings.keepSubtitles) "Untertitel an" else "Untertitel aus"
    val overlayLabel = if (settings.keepOverlays) "Overlays an" else "Overlays aus"
    val audioLabel = if (settings.boostAudio) "Audio-Boost" else "Original-Audio"
    return listOf(trimLabel, subtitleLabel, overlayLabel, audioLabel).joinToString(" · ")
}
