/*
 * Describes a finished render: output URI, duration, byte size and frame dimensions.
 */
package art.dinkel.shizocam.core.media

data class AutoCutRenderResult(
    val outputUri: String,
    val durationMs: Long,
    val fileSizeBytes: Long,
    val width: Int,
    val height: Int,
)
