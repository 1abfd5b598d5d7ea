/*
 * Runs the Room repository against an in-memory database under Robolectric, so the tests exercise
 * real SQL without a device. One test checks project order, role order, take selection and
 * deletion over the seeded demos. Another checks that the idea workflow with the mock AI stores a
 * project with linked roles and scenes. The last checks that the app database opens over a file
 * that an older version left behind.
 */
package art.dinkel.shizocam

import androidx.room.Room
import art.dinkel.shizocam.core.ai.MockAiProvider
import art.dinkel.shizocam.core.database.ShizoCamDatabase
import art.dinkel.shizocam.core.demo.DemoProjectSeeder
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.model.SketchTake
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.repository.RoomSketchRepository
import art.dinkel.shizocam.feature.idea.IdeaWorkflow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own empty
     * database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ShizoCamDatabase::class.java).build()
    private val repository = RoomSketchRepository(db.sketchDao())

    /**
     * Closes the in-memory database after each test.
     */
    @After fun close() = db.close()

    @Test
    fun projectsNewestFirstWithRolesInOrderScenesAndTakes() = runBlocking {
        DemoProjectSeeder.ensureDemoProjects(repository)
        // Seeding a second time must not add duplicates, so the list still holds five demos.
        DemoProjectSeeder.ensureDemoProjects(repository)
        // Newest first, so the ids run from demo-shizocam-5 down to demo-shizocam-1.
        assertEquals((5 downTo 1).map { "demo-shizocam-$it" }, repository.getProjects().map { it.id })
        // Role order is the list order given to upsertRoles, not the id order.
        repository.upsertRoles(repository.getRoles("demo-shizocam-1").reversed())
        // t1 and t2 are both stored as selected for scene 2. After selectTakeForScene, only t1 may
        // stay selected there, while t3 in scene 3 must remain selected.
        repository.upsertTake(SketchTake(id = "t1", sceneId = "demo-shizocam-1-scene-2", videoUri = "file:///a.mp4", durationSeconds = 3, isSelected = true))
        repository.upsertTake(SketchTake(id = "t2", sceneId = "demo-shizocam-1-scene-2", videoUri = "file:///b.mp4", durationSeconds = 4, isSelected = true))
        repository.upsertTake(SketchTake(id = "t3", sceneId = "demo-shizocam-1-scene-3", videoUri = "file:///c.mp4", durationSeconds = 5, isSelected = true))
        repository.selectTakeForScene("demo-shizocam-1-scene-2", "t1")

        val detail = repository.getProjectDetail("demo-shizocam-1")!!
        // The names come back in the reversed order, which shows that the upsert order was kept.
        assertEquals(listOf("Belege-Drache", "Freelancer mit Schuhkarton"), detail.roles.map { it.name })
        assertEquals(4, detail.scenes.size)
        assertEquals(setOf("t1", "t3"), detail.takes.filter { it.isSelected }.map { it.id }.toSet())
        assertEquals(3, detail.takes.size)

        repository.deleteProject("demo-shizocam-1")
        assertNull(repository.getProjectDetail("demo-shizocam-1"))
        assertTrue(repository.getRoles("demo-shizocam-1").isEmpty())
        assertTrue(repository.getScenes("demo-shizocam-1").isEmpty())
        // Deleting one of the five demos leaves four.
        assertEquals(4, repository.getProjects().size)
    }

    @Test
    fun ideaWorkflowStoresScriptProjectWithLinkedRolesAndScenes() = runBlocking {
        val project = IdeaWorkflow(repository, MockAiProvider())
            .createProjectFromIdea("Mutter gegen Wäscheberg", "Eltern", VideoPlatform.TikTok, 30, VideoGoal.Entertaining)

        val detail = repository.getProjectDetail(project.id)!!
        assertEquals(ProjectStatus.Script, detail.project.status)
        assertEquals(VideoPlatform.TikTok, detail.project.platform)
        assertEquals(listOf("Gestresste Mutter", "Innere Stimme"), detail.roles.map { it.name })
        assertEquals(4, detail.scenes.size)
        val roleIds = detail.roles.map { it.id }
        // Loaded in script order, the roles taking turns.
        assertEquals(List(4) { roleIds[it % 2] }, detail.scenes.map { it.roleId })
    }

    @Test
    fun appUpdateOpensTheDatabaseAnOlderVersionLeft() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Writes a version-1 database holding only a bare projects table, under the name the app
        // uses.
        context.openOrCreateDatabase("shizocam.db", 0, null).use {
            it.execSQL("CREATE TABLE projects (id TEXT NOT NULL PRIMARY KEY)")
            it.version = 1
        }
        forgetAppDatabase()
        try {
            // Passes only if opening through ShizoCamDatabase.get succeeds and the projects query
            // returns no rows from the old file.
            assertTrue(ShizoCamDatabase.get(context).sketchDao().getProjects().isEmpty())
        } finally {
            forgetAppDatabase()
        }
    }
}
