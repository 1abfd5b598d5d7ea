/*
 * Turns a free-text idea into a saved project. The AI provider returns a plan, and the plan's
 * roles and scenes are built as new entities tied to the project's id. The project is saved first,
 * then the roles, then the scenes. The project starts in Script status, so the workflow calculator
 * asks for role prep once it has scenes and roles.
 */
package art.dinkel.shizocam.feature.idea

import art.dinkel.shizocam.core.ai.AiProvider
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.repository.SketchRepository

class IdeaWorkflow(
    private val repository: SketchRepository,
    private val aiProvider: AiProvider,
) {
    suspend fun createProjectFromIdea(
        idea: String,
        targetAudience: String,
        platform: VideoPlatform,
        durationSeconds: Int,
        goal: VideoGoal,
    ): SketchProject {
        val plan = aiProvider.generateSketchPlan(idea, targetAudience, platform, durationSeconds, goal)
        // One timestamp serves as both creation and update time, so a new project shows the two as
        // equal.
        val createdAt = System.currentTimeMillis()
        val project = SketchProject(
            title = plan.title,
            description = idea,
            status = ProjectStatus.Script,
            platform = platform,
            targetDurationSeconds = durationSeconds,
            createdAtMillis = createdAt,
            updatedAtMillis = createdAt,
        )
        val roles = plan.roles.map {
            SketchRole(
                projectId = project.id,
                name = it.name,
                description = it.description,
                screenPosition = it.screenPosition,
                defaultLookDirection = it.lookDirection,
            )
        }
        // If two roles share a name, associateBy keeps the last one, and every scene for that name
        // links to it.
        val rolesByName = roles.associateBy { it.name }
        val scenes = plan.scenes.map {
            SketchScene(
                projectId = project.id,
                roleId = rolesByName.getValue(it.roleName).id,
                orderIndex = it.sceneNumber,
                dialogueText = it.dialogueText,
                emotion = it.emotion,
                lookDirection = it.lookDirection,
                cameraHint = it.cameraHint,
                overlayText = it.overlayText,
                estimatedDurationSeconds = it.estimatedDurationSeconds,
            )
        }
        repository.upsertProject(project)
        repository.upsertRoles(roles)
        repository.upsertScenes(scenes)
        return project
    }
}
