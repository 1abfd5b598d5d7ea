/*
 * Checks the script review and role prep screens of the Oma demo through MainActivity. scrollTo
 * brings lazily composed items into the tree before they are checked. top compares on-screen
 * positions to confirm the scene order. Both tests end by confirming the workflow step that
 * follows: role prep after the script is accepted, and recording after role prep.
 */
package art.dinkel.shizocam

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.workflow.ProjectNextAction
import art.dinkel.shizocam.core.workflow.ProjectWorkflowCalculator
import art.dinkel.shizocam.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScriptAndRolePrepTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val oma = "Demo: Oma erklärt Gen Z den Fax-Führerschein"

    /**
     * Scrolls the first scrollable container until a node containing the text is composed; items
     * further down a lazy list do not exist in the tree before that.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    /**
     * Reads the node's top edge in root coordinates, so a smaller value means higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun scriptReviewShowsScenesInOrderAndAcceptLeadsToRolePrep() {
        compose.waitForText(oma)
        compose.openTab("Skript")
        compose.waitForText("Szene 1 · Fax-Oma · 15s")
        scrollTo("Szene 3 · Fax-Oma")
        // Scene 2 must sit above scene 3 in the list.
        assertTrue(top("Szene 2 · Gen-Z-Sprachnotiz-Profi · 15s") < top("Szene 3 · Fax-Oma · 15s"))
        compose.onNodeWithText("Kind, ein Fax ist eine Voice Note, die sich Mühe gibt und ankommt.").assertExists()
        compose.onNodeWithText("Emotion: souverän · Blick: nach rechts").assertExists()
        scrollTo("Skript übernehmen")
        compose.onNodeWithText("Skript übernehmen").performClick()
        compose.waitForText("Stimme: authentisch")
        // Accepting the script makes role preparation the project's next action.
        compose.waitFor { ProjectWorkflowCalculator.calculate(demoDetail()).nextAction == ProjectNextAction.PrepareRoles }
    }

    @Test
    fun rolePrepShowsTotalsAndConfirmMovesProjectToRecording() {
        compose.waitForText(oma)
        // The sibling match picks the button on the Oma card, not on the other demo cards.
        compose.onNode(hasText("Rollen vorbereiten") and hasAnySibling(hasText(oma))).performClick()
        // The speaking rate is words divided by speaking time: 21 words over about 30 s gives 0.7,
        // written with a German decimal comma.
        compose.waitForText("2 Szene(n) · 21 Wörter · 0,7 Wörter/s · ruhig")
        compose.onAllNodesWithText("ca. 30s Sprechzeit")[0].assertExists()
        // The second role's summary, with 20 words, lies further down and must be scrolled to.
        scrollTo("2 Szene(n) · 20 Wörter")
        scrollTo("Ich habe verstanden")
        compose.onNodeWithText("Ich habe verstanden").performClick()
        compose.waitForText("Aufnehmen")
        // Confirming role prep sets the project to Recording.
        compose.waitFor { demoDetail().project.status == ProjectStatus.Recording }
        compose.openTab("Projekte")
        compose.waitForText("Nächste Szene aufnehmen")
        // Back on the project list, the Oma card now offers recording the next scene.
        compose.onNode(hasText("Nächste Szene aufnehmen") and hasAnySibling(hasText(oma))).assertExists()
    }
}
