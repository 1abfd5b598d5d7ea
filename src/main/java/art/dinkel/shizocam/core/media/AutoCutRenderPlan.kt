/*
 * Turns a project's selected, playable takes into an auto-cut render plan. Takes are laid end to
 * end in scene order on one timeline measured in seconds. The export trims cut that timeline down
 * to a kept window. Each take keeps only its overlap with the window, stored as milliseconds from
 * the take's own start. Throws IllegalArgumentException when no take is playable or when trimming
 * leaves nothing.
 */
package art.dinkel.shizocam.core.media

import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.SketchTake
import art.dinkel.shizocam.ui.ExportEditSettings

data class AutoCutRenderPlan(
    val projectId: String,
    val clips: List<AutoCutClipPlan>,
    val keepSubtitles: Boolean,
    val keepOverlays: Boolean,
    val boostAudio: Boolean,
) {
    /**
     * Negative spans count as zero, so an inverted clip cannot shorten the total.
     */
    val estimatedDurationMs: Long = clips.sumOf { (it.clipEndMs - it.clipStartMs).coerceAtLeast(0L) }
}

private const val MIN_RENDER_SECONDS = 1

/**
 * A case-sensitive prefix check; a take with any other scheme is treated as unplayable.
 */
fun isPlayableVideoUri(uri: String): Boolean = uri.startsWith("file://") || uri.startsWith("content://")

fun buildAutoCutRenderPlan(
    detail: ProjectDetail,
    settings: ExportEditSettings,
): AutoCutRenderPlan {
    val selected = selectedPlayableTakesByScene(detail)
    require(selected.isNotEmpty()) { "Keine abspielbaren MP4-Takes gefunden. Für echten Auto-Schnitt bitte echte CameraX-Takes aufnehmen." }

    // Every take counts as at least one second, matching the per-clip duration used below.
    val totalSeconds = selected.sumOf { it.second.durationSeconds.coerceAtLeast(MIN_RENDER_SECONDS) }
    // Both trims are clamped so at least one second stays: with 10 seconds total, trims of 4 and 9
    // become 4 and 5, keeping 4..5.
    val trimStart = settings.trimStartSeconds.coerceIn(0, (totalSeconds - MIN_RENDER_SECONDS).coerceAtLeast(0))
    val trimEnd = settings.trimEndSeconds.coerceIn(0, (totalSeconds - trimStart - MIN_RENDER_SECONDS).coerceAtLeast(0))
    val keepStartSeconds = trimStart
    val keepEndSeconds = totalSeconds - trimEnd

    var cursorSeconds = 0
    // Example: takes of 3 and 5 seconds with window 4..8 drop the first take and keep 1000..5000
    // ms of the second.
    val clips = selected.mapNotNull { (scene, take) ->
        val duration = take.durationSeconds.coerceAtLeast(MIN_RENDER_SECONDS)
        val sourceStart = cursorSeconds
        val sourceEnd = cursorSeconds + duration
        cursorSeconds = sourceEnd

        val keptStart = maxOf(sourceStart, keepStartSeconds)
        val keptEnd = minOf(sourceEnd, keepEndSeconds)
        if (keptEnd <= keptStart) {
            null
        } else {
            AutoCutClipPlan(
                sceneId = scene.id,
                takeId = take.id,
                videoUri = take.videoUri,
                sourceDurationSeconds = duration,
                clipStartMs = (keptStart - sourceStart) * 1_000L,
                clipEndMs = (keptEnd - sourceStart) * 1_000L,
                overlayText = scene.overlayText,
            )
        }
    }

    require(clips.isNotEmpty()) { "Trim-Einstellungen entfernen alle Clips. Bitte weniger stark trimmen." }

    return AutoCutRenderPlan(
        projectId = detail.project.id,
        clips = clips,
        keepSubtitles = settings.keepSubtitles,
        keepOverlays = settings.keepOverlays,
        boostAudio = settings.boostAudio,
    )
}

/**
 * For each scene in orderIndex order, picks the newest selected playable take; scenes without one
 * are skipped.
 */
private fun selectedPlayableTakesByScene(detail: ProjectDetail): List<Pair<SketchScene, SketchTake>> {
    return detail.scenes
        .sortedBy { it.orderIndex }
        .mapNotNull { scene ->
            val selectedTake = detail.takes
                .filter { it.sceneId == scene.id && it.isSelected && isPlayableVideoUri(it.videoUri) }
                .maxByOrNull { it.createdAtMillis }
            selectedTake?.let { scene to it }
        }
}
