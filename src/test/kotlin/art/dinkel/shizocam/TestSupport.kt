package art.dinkel.shizocam

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import art.dinkel.shizocam.core.database.ShizoCamDatabase
import art.dinkel.shizocam.testing.FakeAndroidKeyStore
import org.junit.rules.ExternalResource

/**
 * Installs the keystore stand-in before the app starts, and afterwards closes and forgets the app's
 * database singleton, which would otherwise outlive the test in Robolectric's shared sandbox.
 */
class AppRule : ExternalResource() {
    override fun before() = FakeAndroidKeyStore.install()

    override fun after() {
        val field = ShizoCamDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as ShizoCamDatabase?)?.close()
        field.set(null, null)
    }
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Taps a tab of the app's tab row, scrolled into view first. */
fun ComposeTestRule.openTab(label: String) {
    onNodeWithText(label).performScrollTo().performClick()
}
