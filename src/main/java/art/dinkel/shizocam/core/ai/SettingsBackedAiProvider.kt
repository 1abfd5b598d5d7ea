/*
 * Turns an idea into a SketchPlan. It loads the AI settings on every call, then either delegates
 * to the local MockAiProvider or posts to the chat/completions path under the chosen base URL. The
 * remote path runs in this order: build the payload, POST it, pull out the assistant content, and
 * parse the plan. The plan is then checked by ScriptQualityGate. A rejected plan leads to exactly
 * one more request that carries a repair instruction, and a second rejection throws.
 * postChatCompletion holds all network I/O and runs it on the IO dispatcher, so the HTTP exchange
 * does not block the caller's dispatcher.
 */
package art.dinkel.shizocam.core.ai

import art.dinkel.shizocam.core.model.SketchPlan
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.settings.AiSettingsStore
import art.dinkel.shizocam.core.settings.ScriptAiProviderCatalog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Generates with the provider of the saved settings, read anew for every plan: local runs offline
 * through MockAiProvider; every other provider is an OpenAI-compatible chat-completions endpoint.
 */
class SettingsBackedAiProvider(
    private val settingsStore: AiSettingsStore,
) : AiProvider {
    /**
     * One instance is kept for the lifetime of this provider and reused by every local request.
     */
    private val localProvider = MockAiProvider()

    override suspend fun generateSketchPlan(
        idea: String,
        targetAudience: String,
        platform: VideoPlatform,
        durationSeconds: Int,
        goal: VideoGoal,
    ): SketchPlan {
        // Loaded on each call, so a provider, model or key changed in Settings applies to the next
        // plan without recreating this object.
        val settings = settingsStore.load()
        val provider = settings.provider
        if (provider.id == ScriptAiProviderCatalog.local.id) {
            return localProvider.generateSketchPlan(idea, targetAudience, platform, durationSeconds, goal)
        }
        // When the provider needs a key and none is stored, require fails with
        // IllegalArgumentException before any network call. Providers whose requiresApiKey is
        // false pass with or without a key.
        require(!provider.requiresApiKey || settings.hasSelectedApiKey) {
            "Kein API-Key für ${provider.displayName} gespeichert. Bitte in Settings eintragen."
        }
        // Only the custom provider has no fixed endpoint; its base URL comes from the settings.
        val baseUrl = if (provider.id == "custom") settings.customBaseUrl else provider.baseUrl

        // A local helper, so the first request and the repair request share the same settings,
        // base URL and key. Only repairInstruction differs, and it is null on the first pass.
        suspend fun requestPlan(repairInstruction: String?): SketchPlan {
            val payload = OpenAiCompatibleScriptPayload.build(
                settings.model, idea, targetAudience, platform, durationSeconds, goal, repairInstruction,
            )
            val responseBody = postChatCompletion(baseUrl, settings.selectedApiKey, payload.toString())
            val content = OpenAiCompatibleScriptPayload.extractAssistantContent(responseBody)
            return OpenAiCompatibleScriptPayload.parseSketchPlan(content, durationSeconds)
        }

        // A rejected plan is asked for once more, with the gate's reasons as repair instruction.
        val firstPlan = requestPlan(null)
        val firstResult = ScriptQualityGate.validate(firstPlan, idea)
        // Any result other than Rejected returns the first plan as is, so a single request is
        // enough whenever the gate accepts.
        if (firstResult !is ScriptQualityGate.Result.Rejected) return firstPlan
        val repairedPlan = requestPlan(ScriptQualityGate.validationRepairInstruction(firstResult.reasons, idea))
        val repairedResult = ScriptQualityGate.validate(repairedPlan, idea)
        if (repairedResult is ScriptQualityGate.Result.Rejected) {
            // Both attempts failed. The message lists only the second attempt's reasons, joined by
            // spaces.
            throw IllegalStateException("Skript vom Qualitätscheck abgelehnt: ${repairedResult.reasons.joinToString(" ")}")
        }
        return repairedPlan
    }

    private suspend fun postChatCompletion(baseUrl: String, apiKey: String, body: String): String =
        withContext(Dispatchers.IO) {
            // trimEnd keeps a base URL that ends in a slash from producing a double slash:
            // ".../v1/" and ".../v1" both become ".../v1/chat/completions".
            val connection = URL("${baseUrl.trimEnd('/')}/chat/completions").openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 15_000
                // Connecting gives up after 15 s, while reading the reply may wait up to 120 s
                // before a SocketTimeoutException.
                connection.readTimeout = 120_000
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Authorization", "Bearer $apiKey")
                // Kotlin's toByteArray encodes as UTF-8. Reading responseCode afterwards sends the
                // request and waits for the status.
                connection.outputStream.use { it.write(body.toByteArray()) }
                val code = connection.responseCode
                if (code !in 200..299) {
                    // errorStream can be null, which gives an empty detail. The message keeps only
                    // the first 300 characters of the error body.
                    val error = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
                    throw IOException("Script AI HTTP $code: ${error.take(300)}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs on success and on every throw, including the IOException raised for a
                // status outside 200..299.
                connection.disconnect()
            }
        }
}
