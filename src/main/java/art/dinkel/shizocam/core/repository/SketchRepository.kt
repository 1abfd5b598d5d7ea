/*
 * Declares the storage contract for sketch projects and their roles, scenes and takes.
 * observeProjects returns a Flow that callers collect to receive each new project list. The
 * suspend methods are one-shot reads and writes. getProjectDetail returns a nullable result, so
 * callers must handle a project that cannot be found.
 */
package art.dinkel.shizocam.core.repository

import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.SketchTake
import kotlinx.coroutines.flow.Flow

interface SketchRepository {
    fun observeProjects(): Flow<List<SketchProject>>
    suspend fun getProjects(): List<SketchProject>
    suspend fun upsertProject(project: SketchProject)
    suspend fun deleteProject(projectId: String)
    suspend fun upsertRoles(roles: List<SketchRole>)
    suspend fun upsertScenes(scenes: List<SketchScene>)
    suspend fun upsertTake(take: SketchTake)
    suspend fun selectTakeForScene(sceneId: String, takeId: String)
    suspend fun getRoles(projectId: String): List<SketchRole>
    suspend fun getScenes(projectId: String): List<SketchScene>
    suspend fun getProjectDetail(projectId: String): ProjectDetail?
}
