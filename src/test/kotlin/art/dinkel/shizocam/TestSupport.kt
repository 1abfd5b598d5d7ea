package art.dinkel.shizocam

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.FileProvider
import art.dinkel.shizocam.core.database.ShizoCamDatabase
import art.dinkel.shizocam.testing.FakeAndroidKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Installs the keystore stand-in before the app starts. Afterwards it closes and forgets the app's
 * database singleton and FileProvider's cached roots, which would otherwise outlive the test (and
 * its data directories) in Robolectric's shared sandbox.
 */
class AppRule : ExternalResource() {
    override fun before() = FakeAndroidKeyStore.install()

    override fun after() {
        forgetAppDatabase()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}

/** Closes and forgets the app's database singleton, so that the next get opens the current app's file. */
fun forgetAppDatabase() {
    val field = ShizoCamDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as ShizoCamDatabase?)?.close()
    field.set(null, null)
}

/** Waits for a condition on the app's data, letting the main looper run the view model's work meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Taps a tab of the app's tab row, scrolled into view first. */
fun ComposeTestRule.openTab(label: String) {
    onNodeWithText(label).performScrollTo().performClick()
}

/** Taps a button in the card of the given scene on the Recording screen. */
fun ComposeTestRule.clickInScene(button: String, scene: Int) {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Szene $scene", substring = true))
    onNode(hasText(button) and hasAnySibling(hasText("Szene $scene", substring = true))).performClick()
}

/** The stored detail of a demo project, by default the newest one, which the app selects at start. */
fun demoDetail(projectId: String = "demo-shizocam-5") = runBlocking {
    ApplicationProvider.getApplicationContext<ShizoCamApplication>().repository.getProjectDetail(projectId)!!
}
