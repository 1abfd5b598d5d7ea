/*
 * Tests SettingsBackedAiProvider against a store backed by a fake Android keystore. FakeLlmServer
 * accepts only the key given to it and records each request body. By default the provider
 * generates locally; useCustom switches it to the server before generate is called. generate wraps
 * the call in a Result so the tests can check both plans and error messages.
 */
package art.dinkel.shizocam

import art.dinkel.shizocam.core.ai.MockAiProvider
import art.dinkel.shizocam.core.ai.SettingsBackedAiProvider
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.settings.AndroidAiSettingsStore
import art.dinkel.shizocam.testing.FakeAndroidKeyStore
import art.dinkel.shizocam.testing.FakeLlmServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsBackedAiProviderTest {
    private val server = FakeLlmServer(apiKey = "sk-test-123456")
    /**
     * The fake keystore is installed first in this expression, so the settings store is
     * constructed after it.
     */
    private val store = FakeAndroidKeyStore.install().let { AndroidAiSettingsStore(RuntimeEnvironment.getApplication()) }
    private val provider = SettingsBackedAiProvider(store)

    /**
     * Closes the server after each test.
     */
    @After fun stop() = server.close()

    private fun generate(idea: String) = runBlocking {
        // runCatching turns a thrown failure into a Result, so tests read exceptionOrNull instead
        // of catching.
        runCatching { provider.generateSketchPlan(idea, "Kinder", VideoPlatform.TikTok, 20, VideoGoal.Entertaining) }
    }

    private fun useCustom(key: String?) = runBlocking {
        store.saveProvider("custom")
        // A trailing slash is added to the base URL, so the provider has to cope with it.
        store.saveCustomBaseUrl(server.baseUrl + "/")
        if (key != null) store.saveApiKey("custom", key)
    }

    @Test
    fun localProviderGeneratesOfflineWithMockProvider() = runBlocking {
        val expected = MockAiProvider().generateSketchPlan("Pinguin am Nordpol", "Kinder", VideoPlatform.TikTok, 20, VideoGoal.Entertaining)
        assertEquals(expected, generate("Pinguin am Nordpol").getOrThrow())
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun customProviderBuildsPlanFromIdeaOnLlmServer() {
        // The key has surrounding spaces, yet the server accepts it, so the key is trimmed before
        // it is sent.
        useCustom(" sk-test-123456 ")
        val plan = generate("Ein Pinguin verkauft Kühlschränke am Nordpol").getOrThrow()
        assertEquals(listOf("Pinguin", "Kühlschränke"), plan.roles.map { it.name })
        assertEquals(1, server.requests.size)
        assertTrue(server.requests[0].contains("Idee: Ein Pinguin verkauft Kühlschränke am Nordpol"))
    }

    @Test
    fun rejectedPlanIsAskedForOnceMoreThenFails() {
        useCustom("sk-test-123456")
        // An idea mentioning a study leads to a plan that the quality check rejects.
        val error = generate("Eine Studie über Pinguine am Nordpol").exceptionOrNull()!!
        assertTrue(error.message!!, error.message!!.startsWith("Skript vom Qualitätscheck abgelehnt"))
        // The provider asks once more, with the check's feedback in the second request only, and
        // then gives up.
        assertEquals(2, server.requests.size)
        assertTrue(!server.requests[0].contains("Qualitätscheck fehlgeschlagen"))
        assertTrue(server.requests[1].contains("Qualitätscheck fehlgeschlagen"))
    }

    @Test
    fun missingKeyAndHttpErrorEndInErrorMessages() {
        useCustom(null)
        // With no key saved, generation fails before any request reaches the server.
        assertTrue(generate("Pinguin am Nordpol").exceptionOrNull()!!.message!!.startsWith("Kein API-Key für Custom OpenAI-Compatible"))
        assertTrue(server.requests.isEmpty())
        useCustom("sk-wrong")
        // A wrong key gets a 401 from the server, which surfaces in the error message.
        assertTrue(generate("Pinguin am Nordpol").exceptionOrNull()!!.message!!.startsWith("Script AI HTTP 401"))
    }
}
