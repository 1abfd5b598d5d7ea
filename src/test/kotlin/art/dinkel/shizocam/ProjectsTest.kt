/*
 * Checks actions on the project list of the launched MainActivity: the start button of a card,
 * deleting a card, and opening a template. Each test first waits for the seeded Oma demo to be
 * listed, then acts on it through the UI.
 */
package art.dinkel.shizocam

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import art.dinkel.shizocam.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startButtonOpensTheScreenOfTheNextActionWithThatProject() {
        compose.waitForText("Demo: Oma erklärt Gen Z den Fax-Führerschein")
        // Several cards carry this button; index 0 takes the first match.
        compose.onAllNodesWithText("Rollen vorbereiten")[0].performClick()
        compose.waitForText("Fax-Oma")
        compose.onNodeWithText("Stimme: authentisch · Körper: sichtbar genervt, aber sympathisch").assertExists()
    }

    @Test
    fun deleteRemovesTheCard() {
        compose.waitForText("Demo: Oma erklärt Gen Z den Fax-Führerschein")
        compose.onAllNodesWithText("Löschen")[0].performClick()
        // waitFor polls until no node with the Oma title remains.
        compose.waitFor { compose.onAllNodesWithText("Demo: Oma erklärt Gen Z den Fax-Führerschein").fetchSemanticsNodes().isEmpty() }
        // Another demo project is still listed, so the delete removed only the one card.
        compose.onNodeWithText("Demo: KI-Assistent bestellt aus Versehen ein Lama").assertExists()
    }

    @Test
    fun templateOpensItsProject() {
        compose.waitForText("Demo: Oma erklärt Gen Z den Fax-Führerschein")
        compose.openTab("Vorlagen")
        compose.onNodeWithText("Demo: Belege-Drache im Steuerbüro").performClick()
        // The template opens its own project, which shows that project's role names and
        // descriptions.
        compose.waitForText("Freelancer mit Schuhkarton")
        compose.onNodeWithText("Belege-Drache").assertExists()
    }
}
