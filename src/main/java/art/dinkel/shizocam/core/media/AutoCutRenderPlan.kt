package art.dinkel.shizocam.core.media

data class AutoCutRenderPlan(
    val projectId: String,
    val clips: List<AutoCutClipPlan>,
    val keepSubtitles: Boolean,
    val keepOverlays: Boolean,
    val boostAudio: Boolean,
) {
    /**
     * Computed once; a clip whose end precedes its start adds zero.
     */
    val estimatedDurationMs: Long = clips.sumOf { (it.clipEndMs - it.clipStartMs).coerceAtLeast(0L) }
}
