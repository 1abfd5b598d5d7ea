/*
 * Keeps projects, roles, scenes and takes in memory. Only the project list is a StateFlow, so
 * observeProjects reports project changes but not role, scene or take changes. Roles and scenes
 * point to a project by projectId, and takes point to a scene by sceneId.
 */
package art.dinkel.shizocam.core.repository

import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.SketchTake
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class InMemorySketchRepository : SketchRepository {
    private val projects = MutableStateFlow<List<SketchProject>>(emptyList())
    private val roles = mutableListOf<SketchRole>()
    private val scenes = mutableListOf<SketchScene>()
    private val takes = mutableListOf<SketchTake>()

    override fun observeProjects(): Flow<List<SketchProject>> = projects

    override suspend fun getProjects(): List<SketchProject> = projects.value

    override suspend fun upsertProject(project: SketchProject) {
        // Any project with the same id is dropped before adding, so each id appears once, and the
        // list stays newest first by updatedAtMillis.
        projects.value = (projects.value.filterNot { it.id == project.id } + project)
            .sortedByDescending { it.updatedAtMillis }
    }

    override suspend fun deleteProject(projectId: String) {
        projects.value = projects.value.filterNot { it.id == projectId }
        roles.removeAll { it.projectId == projectId }
        // Scenes must be removed before the take filter below, because takes are matched only
        // against the scenes still present.
        scenes.removeAll { it.projectId == projectId }
        // Drop every take whose scene no longer exists.
        takes.removeAll { take -> scenes.none { it.id == take.sceneId } }
    }

    override suspend fun upsertRoles(roles: List<SketchRole>) {
        // Replaced roles move to the end of the list, and duplicate ids within the incoming list
        // are all kept.
        this.roles.removeAll { existing -> roles.any { it.id == existing.id } }
        this.roles += roles
    }

    override suspend fun upsertScenes(scenes: List<SketchScene>) {
        this.scenes.removeAll { existing -> scenes.any { it.id == existing.id } }
        this.scenes += scenes
    }

    override suspend fun upsertTake(take: SketchTake) {
        takes.removeAll { it.id == take.id }
        takes += take
    }

    override suspend fun selectTakeForScene(sceneId: String, takeId: String) {
        // In that scene only the take with takeId becomes selected and the rest are cleared. If
        // takeId is not in the scene, all its takes end up unselected.
        val updated = takes.map { take ->
            if (take.sceneId == sceneId) take.copy(isSelected = take.id == takeId) else take
        }
        takes.clear()
        takes += updated
    }

    override suspend fun getRoles(projectId: String): List<SketchRole> =
        roles.filter { it.projectId == projectId }

    override suspend fun getScenes(projectId: String): List<SketchScene> =
        scenes.filter { it.projectId == projectId }.sortedBy { it.orderIndex }

    override suspend fun getProjectDetail(projectId: String): ProjectDetail? {
        // Returns null for an unknown project. Takes are gathered through the project's scenes,
        // since a take carries only a sceneId.
        val project = projects.value.firstOrNull { it.id == projectId } ?: return null
        val projectScenes = getScenes(projectId)
        return ProjectDetail(
            project = project,
            roles = getRoles(projectId),
            scenes = projectScenes,
            takes = takes.filter { take -> projectScenes.any { it.id == take.sceneId } },
        )
    }
}
