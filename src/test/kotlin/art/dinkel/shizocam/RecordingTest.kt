/*
 * Covers recording scenes of the demo project. One test records a camera take and another uses
 * fallback takes. FakeCameraApp answers the capture intent started by "Aufnehmen". demoDetail()
 * reads back the stored takes and project status to check selection, storage and the switch to
 * editing. ProjectWorkflowCalculator confirms the next action once every scene has a take.
 */
package art.dinkel.shizocam

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.workflow.ProjectNextAction
import art.dinkel.shizocam.core.workflow.ProjectWorkflowCalculator
import art.dinkel.shizocam.testing.FakeCameraApp
import art.dinkel.shizocam.ui.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun recordedTakeIsStoredPlayableAndSelected() {
        compose.waitForText("Demo: Oma")
        compose.openTab("Aufnahme")
        compose.waitForText("Szene 1 · als Nächstes")
        compose.clickInScene("Aufnehmen", 1)
        // Delivers the capture result to the activity the way a camera app would.
        FakeCameraApp.answerVideoCapture(compose.activity)
        compose.waitForText("CameraX-v1-Take lokal aufgenommen · ausgewählt")
        // After scene 1 has a selected take, scene 2 becomes the next scene to record.
        compose.onNodeWithText("Szene 2 · als Nächstes").assertExists()
        val take = demoDetail().takes.single()
        assertTrue(take.isSelected)
        assertEquals("file", Uri.parse(take.videoUri).scheme)
        // The stored file has the same byte length as the audio1.mp4 test resource, so the take is
        // stored as a local copy of that clip.
        assertEquals(javaClass.getResource("/media/audio1.mp4")!!.readBytes().size.toLong(), File(Uri.parse(take.videoUri).path!!).length())
    }

    @Test
    fun fallbackTakesBestTakeAndEditingOnceEverySceneHasOne() {
        compose.waitForText("Demo: Oma")
        compose.openTab("Aufnahme")
        compose.clickInScene("Fallback-Take", 1)
        compose.waitForText("Fallback-Take ohne CameraX-Datei · ausgewählt")
        // A second fallback for scene 1 makes two takes, and the newer one leaves the older one
        // offering "Als besten Take wählen".
        compose.clickInScene("Fallback-Take", 1)
        compose.waitFor { demoDetail().takes.size == 2 }
        compose.waitForText("Als besten Take wählen")
        compose.onNodeWithText("Als besten Take wählen").performClick()
        // After the click, the only selected take must be the oldest one by createdAtMillis.
        compose.waitFor { demoDetail().takes.let { takes -> takes.single { it.isSelected } == takes.minBy { it.createdAtMillis } } }
        // Scenes 2 to 4 still have no take, so the project stays in Recording.
        assertEquals(ProjectStatus.Recording, demoDetail().project.status)
        (2..4).forEach { scene ->
            compose.clickInScene("Fallback-Take", scene)
            // The expected count is scene + 1 because scene 1 already holds two takes.
            compose.waitFor { demoDetail().takes.size == scene + 1 }
        }
        compose.waitFor { demoDetail().project.status == ProjectStatus.Editing }
        assertEquals(ProjectNextAction.StartAutoCut, ProjectWorkflowCalculator.calculate(demoDetail()).nextAction)
    }
}
