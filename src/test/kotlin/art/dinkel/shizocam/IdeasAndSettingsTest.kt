/*
 * Exercises idea submission and AI provider settings end to end through MainActivity. The compose
 * rule here launches no activity, so each test writes settings first and then starts MainActivity
 * itself with ActivityScenario. submitIdea fills the idea form and starts script creation.
 * useCustomProvider selects the custom provider in the settings store before launch. FakeLlmServer
 * serves as the OpenAI-compatible endpoint when a key is given. The settings test launches twice
 * to check that values survive a restart.
 */
package art.dinkel.shizocam

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import art.dinkel.shizocam.testing.FakeLlmServer
import art.dinkel.shizocam.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdeasAndSettingsTest {
    @get:Rule(order = 0) val app = AppRule()
    /**
     * Because this empty rule launches nothing, settings written before ActivityScenario.launch
     * are already in place when the activity starts.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    /**
     * This getter is evaluated on each access, so it reads the application of the running test.
     */
    private val application get() = ApplicationProvider.getApplicationContext<ShizoCamApplication>()

    /**
     * Finds the text field by its label and appends the text to what the field already holds.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    private fun submitIdea(idea: String, localDialog: Boolean = false) {
        compose.waitForText("Demo: Oma")
        compose.openTab("Ideen")
        // The "Verstanden" dialog is clicked only when the caller expects it, which is on the
        // local provider path.
        if (localDialog) compose.onNodeWithText("Verstanden").performClick()
        type("Idee", idea)
        type("Zielgruppe", "Tierfreunde")
        compose.onNodeWithText("Skript erstellen").performClick()
    }

    /**
     * runBlocking waits until every write has finished, so the activity launched next reads the
     * new values. A null key saves nothing, which leaves the provider without a key.
     */
    private fun useCustomProvider(baseUrl: String, apiKey: String?) = runBlocking {
        application.settingsStore.saveProvider("custom")
        application.settingsStore.saveCustomBaseUrl(baseUrl)
        if (apiKey != null) application.settingsStore.saveApiKey("custom", apiKey)
    }

    @Test
    fun localIdeaBecomesProjectShownOnScriptReview() {
        ActivityScenario.launch(MainActivity::class.java).use {
            submitIdea("Mein Kater plant eine Weltreise", localDialog = true)
            // The local result quotes the submitted idea inside its script text.
            compose.waitForText("Ich dachte, bei Mein Kater plant eine Weltreise habe ich alles im Griff")
        }
    }

    @Test
    fun customProviderIdeaGivesRolesFromTheIdea() {
        // The same key is given to the server and saved in the settings, so requests are accepted.
        FakeLlmServer("sk-live-987654321").use { server ->
            useCustomProvider(server.baseUrl, "sk-live-987654321")
            ActivityScenario.launch(MainActivity::class.java).use {
                submitIdea("Ein Pinguin verkauft Kühlschränke am Nordpol")
                compose.waitForText("Rolle: Pinguin – spielt Pinguin aus der Idee")
                // Role names are taken from nouns in the idea, so a second role card must also
                // exist.
                compose.onNodeWithText("Rolle: Kühlschränke – spielt Kühlschränke aus der Idee", substring = true).assertExists()
            }
        }
    }

    @Test
    fun customProviderWithoutKeyShowsErrorAndAddsNoProject() {
        useCustomProvider("http://127.0.0.1:9/v1", null)
        ActivityScenario.launch(MainActivity::class.java).use {
            submitIdea("Ein Pinguin verkauft Kühlschränke am Nordpol")
            compose.waitForText("Kein API-Key für Custom OpenAI-Compatible gespeichert.")
            // The form stays open after the error, so the user can retry.
            compose.onNodeWithText("Skript erstellen").assertExists()
        }
        // This check runs after the scenario is closed; exactly 5 projects must remain in the
        // repository.
        assertEquals(5, runBlocking { application.repository.getProjects().size })
    }

    @Test
    fun settingsChosenOnScreenAreThereAfterRestart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.openTab("Settings")
            compose.onNodeWithText("Custom OpenAI-Compatible").performClick()
            compose.waitForText("Für lokale/andere OpenAI-kompatible Endpunkte")
            // Both fields show the saved settings: each value is saved before the next field takes focus.
            type("Modell", "qwen3-local")
            compose.waitForText("qwen3-local")
            type("API-Basis-URL", "http://127.0.0.1:8080/v1/")
            // The trailing slash of the typed URL is dropped in the shown value.
            compose.waitForText("http://127.0.0.1:8080/v1")
            type("API-Key", "sk-abcdef123456")
            compose.onNodeWithText("Key speichern").performClick()
            // The saved key is masked to its first four and last four characters:
            // "sk-abcdef123456" shows as "sk-a••••3456".
            compose.waitForText("Gespeichert: sk-a••••3456")
        }
        // A fresh launch reads everything back from storage, standing in for an app restart.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.openTab("Settings")
            compose.waitForText("Gespeichert: sk-a••••3456")
            compose.onNode(hasSetTextAction() and hasText("qwen3-local")).assertExists()
            compose.onNode(hasSetTextAction() and hasText("http://127.0.0.1:8080/v1")).assertExists()
            compose.onNodeWithText("Für lokale/andere OpenAI-kompatible Endpunkte", substring = true).assertExists()
        }
    }
}
