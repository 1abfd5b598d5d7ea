/*
 * Contract for turning a rough sketch idea and its audience, platform, length and goal into a
 * complete SketchPlan.
 */
package art.dinkel.shizocam.core.ai

import art.dinkel.shizocam.core.model.SketchPlan
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform

interface AiProvider {
    suspend fun generateSketchPlan(
        idea: String,
        targetAudience: String,
        platform: VideoPlatform,
        durationSeconds: Int,
        goal: VideoGoal,
    ): SketchPlan
}
