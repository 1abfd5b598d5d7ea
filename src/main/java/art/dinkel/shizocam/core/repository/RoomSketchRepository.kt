/*
 * Adapts a SketchDao to the SketchRepository contract, translating between database entities and
 * model types. Reads map each returned entity to its model with toModel, and writes convert models
 * with toEntity before passing them to the DAO. getProjectDetail builds one project's full view by
 * combining the project, role, scene and take queries.
 */
package art.dinkel.shizocam.core.repository

import art.dinkel.shizocam.core.database.SketchDao
import art.dinkel.shizocam.core.database.toEntity
import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.SketchTake
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomSketchRepository(
    private val dao: SketchDao,
) : SketchRepository {
    override fun observeProjects(): Flow<List<SketchProject>> =
        dao.observeProjects().map { projects -> projects.map { it.toModel() } }

    override suspend fun getProjects(): List<SketchProject> =
        dao.getProjects().map { it.toModel() }

    override suspend fun upsertProject(project: SketchProject) =
        dao.upsertProject(project.toEntity())

    /**
     * Issues three deletes keyed by the same projectId: roles first, then scenes, then the project
     * row. Takes are not deleted here.
     */
    override suspend fun deleteProject(projectId: String) {
        dao.deleteRoles(projectId)
        dao.deleteScenes(projectId)
        dao.deleteProject(projectId)
    }

    override suspend fun upsertRoles(roles: List<SketchRole>) =
        dao.upsertRoles(roles.mapIndexed { index, role -> role.toEntity(index) })

    override suspend fun upsertScenes(scenes: List<SketchScene>) =
        dao.upsertScenes(scenes.map { it.toEntity() })

    override suspend fun upsertTake(take: SketchTake) =
        dao.upsertTake(take.toEntity())

    override suspend fun selectTakeForScene(sceneId: String, takeId: String) =
        dao.selectTakeForScene(sceneId, takeId)

    override suspend fun getRoles(projectId: String): List<SketchRole> =
        dao.getRoles(projectId).map { it.toModel() }

    override suspend fun getScenes(projectId: String): List<SketchScene> =
        dao.getScenes(projectId).map { it.toModel() }

    override suspend fun getProjectDetail(projectId: String): ProjectDetail? {
        // Loads every project and searches in memory. If the id is unknown, the method returns
        // null before it queries roles or scenes.
        val project = getProjects().find { it.id == projectId } ?: return null
        val roles = getRoles(projectId)
        val scenes = getScenes(projectId)
        // Skips the take query when there are no scenes, so getTakesForScenes is never called with
        // an empty id list.
        val takes = if (scenes.isEmpty()) emptyList() else dao.getTakesForScenes(scenes.map { it.id }).map { it.toModel() }
        return ProjectDetail(project, roles, scenes, takes)
    }
}
