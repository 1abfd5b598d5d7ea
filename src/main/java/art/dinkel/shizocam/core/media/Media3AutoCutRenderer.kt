/*
 * Renders a project's clips into a single MP4 with Media3 Transformer. render builds a plan, turns
 * its clips into one sequential Composition and picks a timestamped output file. It then suspends
 * until the Transformer listener reports success or failure. The output file is shared by the
 * listener, the cancellation handler and the result: it is deleted on error or cancellation, and
 * returned as a file URI on success.
 */
package art.dinkel.shizocam.core.media

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.ui.ExportEditSettings
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class Media3AutoCutRenderer(
    private val context: Context,
) : AutoCutRenderer {
    override suspend fun render(
        detail: ProjectDetail,
        settings: ExportEditSettings?,
    ): AutoCutRenderResult {
        // Null settings fall back to a default ExportEditSettings, so the plan builder always
        // receives a value.
        val plan = buildAutoCutRenderPlan(detail, settings ?: ExportEditSettings())
        val outputFile = createExportFile(
            baseDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
            projectId = detail.project.id,
        )

        val composition = plan.toComposition()
        // Bridges the Transformer's callback listener to this suspend call; the isActive checks
        // stop a cancelled continuation from being resumed.
        return suspendCancellableCoroutine { continuation ->
            val transformer = Transformer.Builder(context)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setAudioMimeType(MimeTypes.AUDIO_AAC)
                .setPortraitEncodingEnabled(true)
                .experimentalSetTrimOptimizationEnabled(true)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(
                        composition: Composition,
                        exportResult: ExportResult,
                    ) {
                        if (continuation.isActive) {
                            // The file size is raised to the on-disk length when the export
                            // reports less, so a reported -1 with 5000 bytes on disk yields 5000.
                            continuation.resume(
                                AutoCutRenderResult(
                                    outputUri = Uri.fromFile(outputFile).toString(),
                                    durationMs = exportResult.durationMs,
                                    fileSizeBytes = exportResult.fileSizeBytes.coerceAtLeast(outputFile.length()),
                                    width = exportResult.width,
                                    height = exportResult.height,
                                ),
                            )
                        }
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException,
                    ) {
                        // Partial output is removed before the error reaches the caller.
                        outputFile.delete()
                        if (continuation.isActive) {
                            continuation.resumeWithException(exportException)
                        }
                    }
                })
                .build()

            // Cancelling the coroutine stops the export and removes its partial file.
            continuation.invokeOnCancellation {
                transformer.cancel()
                outputFile.delete()
            }

            // Called last, after the listener and cancellation handler are in place.
            transformer.start(composition, outputFile.absolutePath)
        }
    }

    /**
     * Each plan clip becomes a media item trimmed to its start and end milliseconds, and the items
     * play back to back in plan order.
     */
    private fun AutoCutRenderPlan.toComposition(): Composition {
        val mediaItems = clips.map { clip ->
            val clippingConfiguration = MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(clip.clipStartMs)
                .setEndPositionMs(clip.clipEndMs)
                .build()
            val mediaItem = MediaItem.Builder()
                .setUri(clip.videoUri)
                .setClippingConfiguration(clippingConfiguration)
                .build()
            EditedMediaItem.Builder(mediaItem).build()
        }

        val sequence = EditedMediaItemSequence.Builder(mediaItems).build()
        // With transmuxing off for both tracks, audio and video are re-encoded to the H.264 and
        // AAC types set on the transformer.
        return Composition.Builder(sequence)
            .setTransmuxAudio(false)
            .setTransmuxVideo(false)
            .build()
    }

    private fun createExportFile(
        baseDir: File?,
        projectId: String,
    ): File {
        // getExternalFilesDir can return null when shared storage is unavailable, and the app's
        // internal files directory is used then.
        val rootDir = if (baseDir != null) {
            File(baseDir, "shizocam/exports")
        } else {
            File(context.filesDir, "movies/shizocam/exports")
        }
        rootDir.mkdirs()

        // The name keeps at most eight characters of the project id and adds a US-locale
        // timestamp, so id abcdef123456 gives project_abcdef12_autocut_<timestamp>.mp4.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis())
        return File(rootDir, "project_${projectId.take(8)}_autocut_$timestamp.mp4")
    }
}
