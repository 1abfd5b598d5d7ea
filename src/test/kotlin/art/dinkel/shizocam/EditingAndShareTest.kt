/*
 * Drives the demo project from recorded takes through the auto-cut export and on to sharing, using
 * the real MainActivity under Robolectric. Recording and editing steps wait on the Compose UI and
 * on the project read back through demoDetail(). The export runs on Media3's own threads, so
 * driveUntilText keeps the main looper moving until the result label appears. mp4DurationMs then
 * reads the exported file's movie header to check its length independently of the UI. A second
 * test covers the auto-cut error messages, and a third covers the trim summary.
 */
package art.dinkel.shizocam

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.testing.FakeCameraApp
import art.dinkel.shizocam.testing.MinimalAudioCodecs
import art.dinkel.shizocam.ui.MainActivity
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditingAndShareTest {
    /**
     * Order 0 makes AppRule the outer rule, so its setup runs before the compose rule launches
     * MainActivity and its teardown runs after the activity is gone.
     */
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Installed before each test and reset after it, so no other test class sees these audio
     * codecs.
     */
    @Before fun codecs() = MinimalAudioCodecs.install()
    @After fun resetCodecs() = MinimalAudioCodecs.reset()

    /** Runs the main looper, its clock too, until the text shows; the export itself runs on Media3's threads. */
    private fun driveUntilText(text: String, timeoutMs: Long = 60_000) {
        // Wall-clock deadline: the loop throws IllegalStateException with the missing text once
        // timeoutMs has passed without a match.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "'$text' did not show in $timeoutMs ms" }
            // Advances the paused main looper and its clock by 10 ms, so posted and delayed UI
            // work runs. The 1 ms sleep gives the export threads real time to progress between
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
    }

    /** The movie header's duration of an MP4 file, in milliseconds. */
    private fun mp4DurationMs(file: File): Long {
        val bytes = file.readBytes()
        // ISO-8859-1 maps every byte to exactly one char, so the index of the first "mvhd" match
        // is also its byte offset in the file.
        val mvhd = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd")
        // Skipping the four type letters lands on the box's version byte; 32 bytes is enough for
        // either header layout.
        val box = ByteBuffer.wrap(bytes, mvhd + 4, 32)
        // Version 1 has 3 flag bytes and two 8-byte timestamps (19 bytes) before a 4-byte
        // timescale and an 8-byte duration. Version 0 has 3 flag bytes and two 4-byte timestamps
        // (11 bytes), and its 32-bit duration is masked to read unsigned. Example: timescale 1000
        // and duration 8000 give 8000 * 1000 / 1000 = 8000 ms.
        return if (box.get().toInt() == 1) {
            box.position(box.position() + 19)
            box.getInt().toLong().let { scale -> box.getLong() * 1000 / scale }
        } else {
            box.position(box.position() + 11)
            box.getInt().toLong().let { scale -> (box.getInt().toLong() and 0xffffffffL) * 1000 / scale }
        }
    }

    @Test
    fun autoCutOverRecordedTakesExportsOneMp4ThatIsShared() {
        compose.waitForText("Demo: Oma")
        compose.openTab("Aufnahme")
        (1..4).forEach { scene ->
            FakeCameraApp.video = "/media/audio${1 + scene % 2}.mp4"
            compose.clickInScene("Aufnehmen", scene)
            FakeCameraApp.answerVideoCapture(compose.activity)
            // Waiting until the take count equals the scene number ensures each capture is stored
            // before the next scene is recorded.
            compose.waitFor { demoDetail().takes.size == scene }
        }
        compose.waitFor { demoDetail().project.status == ProjectStatus.Editing }
        compose.openTab("Schnitt")
        compose.onNodeWithText("Auto-Schnitt starten").performClick()
        compose.waitForText("Auto-Schnitt läuft")
        // waitForText alone is not used here; the render finishes off the main thread, so the
        // looper must be driven until the result label shows.
        driveUntilText("Auto-Cut gerendert:")
        val project = demoDetail().project
        assertEquals(ProjectStatus.Exported, project.status)
        val output = File(Uri.parse(project.exportedVideoUri).path!!)
        println("auto-cut: ${output.length()} bytes, ${mp4DurationMs(output)} ms")
        // The four takes together must yield an export of 7 to 9 seconds.
        assertTrue(mp4DurationMs(output) in 7_000..9_000)
        // The label shows whole seconds and whole KB, both from integer division. For example,
        // 8400 ms and 512000 bytes give "8s · 500 KB".
        compose.onNodeWithText("Auto-Cut gerendert: ${mp4DurationMs(output) / 1000}s · ${output.length() / 1024} KB", substring = true).assertExists()

        compose.openTab("Teilen")
        compose.onNodeWithText("Video öffnen").performClick()
        // nextStartedActivity removes and returns the most recent intent that the activity
        // started.
        val view = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The viewer receives a FileProvider content URI under this authority that ends in the
        // export's file name, not the raw file path.
        assertEquals("content://art.dinkel.shizocam.fileprovider/movies/shizocam/exports/${output.name}", view.data.toString())
        compose.onNodeWithText("Video teilen").performClick()
        @Suppress("DEPRECATION")
        val send = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        assertEquals(view.data, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun autoCutErrorsShowForMissingAndUnplayableTakes() {
        compose.waitForText("Demo: Oma")
        compose.openTab("Schnitt")
        compose.onNodeWithText("Auto-Schnitt starten").performClick()
        // With no takes recorded, the auto-cut refuses to start and shows this message instead.
        compose.waitForText("Noch nicht alle Szenen haben einen ausgewählten Take.")
        compose.openTab("Aufnahme")
        (1..4).forEach { scene ->
            compose.clickInScene("Fallback-Take", scene)
            compose.waitFor { demoDetail().takes.size == scene }
        }
        compose.openTab("Schnitt")
        compose.onNodeWithText("Auto-Schnitt starten").performClick()
        // Even with a take selected for every scene, fallback takes give the render nothing
        // playable, so a different error appears.
        compose.waitForText("Keine abspielbaren MP4-Takes gefunden.")
    }

    @Test
    fun applyShowsTheEditSummary() {
        compose.waitForText("Demo: Oma")
        compose.openTab("Schnitt")
        // The fields are found by their labels and their contents replaced, not appended to.
        compose.onNode(hasSetTextAction() and hasText("Trim Anfang (s)")).performTextReplacement("5")
        compose.onNode(hasSetTextAction() and hasText("Trim Ende (s)")).performTextReplacement("10")
        compose.onNodeWithText("Übernehmen").performClick()
        // The summary shows the trim end as 50s, although 10 was entered in the field.
        compose.waitForText("Edit vorgemerkt: Trim 5s–50s · Untertitel an · Overlays an · Original-Audio.")
    }
}
