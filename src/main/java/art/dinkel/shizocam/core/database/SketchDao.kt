/*
 * Declares the Room queries used to read, write and delete projects with their roles, scenes and
 * takes, all keyed by projectId or sceneId.
 */
package art.dinkel.shizocam.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SketchDao {
    /**
     * The Flow emits again whenever the projects table changes, newest project first.
     */
    @Query("SELECT * FROM projects ORDER BY createdAt DESC")
    fun observeProjects(): Flow<List<ProjectEntity>>

    @Query("SELECT * FROM projects ORDER BY createdAt DESC")
    suspend fun getProjects(): List<ProjectEntity>

    /**
     * On a primary-key conflict, REPLACE deletes the existing row and inserts the new one, so this
     * insert also serves as an update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertProject(project: ProjectEntity)

    @Query("SELECT * FROM roles WHERE projectId = :projectId ORDER BY orderIndex")
    suspend fun getRoles(projectId: String): List<RoleEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRoles(roles: List<RoleEntity>)

    @Query("SELECT * FROM scenes WHERE projectId = :projectId ORDER BY orderIndex")
    suspend fun getScenes(projectId: String): List<SceneEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertScenes(scenes: List<SceneEntity>)

    /**
     * Takes from all of the given scenes come back in one list, newest first, and the caller must
     * group them by sceneId.
     */
    @Query("SELECT * FROM takes WHERE sceneId IN (:sceneIds) ORDER BY createdAtMillis DESC")
    suspend fun getTakesForScenes(sceneIds: List<String>): List<TakeEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTake(take: TakeEntity)

    /**
     * One statement sets isSelected to 1 for the given take and 0 for every other take of that
     * scene. If takeId is not in the scene, all of its takes end up unselected.
     */
    @Query("UPDATE takes SET isSelected = CASE WHEN id = :takeId THEN 1 ELSE 0 END WHERE sceneId = :sceneId")
    suspend fun selectTakeForScene(sceneId: String, takeId: String)

    /**
     * This removes only the project row, and roles and scenes are removed by their own calls.
     */
    @Query("DELETE FROM projects WHERE id = :projectId")
    suspend fun deleteProject(projectId: String)

    @Query("DELETE FROM roles WHERE projectId = :projectId")
    suspend fun deleteRoles(projectId: String)

    @Query("DELETE FROM scenes WHERE projectId = :projectId")
    suspend fun deleteScenes(projectId: String)
}
