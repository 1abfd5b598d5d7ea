/*
 * Defines a suspending contract that renders a project, with optional edit settings, into one
 * result.
 */
package art.dinkel.shizocam.core.media

import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.ui.ExportEditSettings

interface AutoCutRenderer {
    suspend fun render(
        detail: ProjectDetail,
        settings: ExportEditSettings?,
    ): AutoCutRenderResult
}
