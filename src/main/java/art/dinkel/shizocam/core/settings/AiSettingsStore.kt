/*
 * Declares suspend operations that load one settings snapshot and save the provider, model, custom
 * base URL and per-provider API keys.
 */
package art.dinkel.shizocam.core.settings

interface AiSettingsStore {
    suspend fun load(): ScriptAiSettings
    suspend fun saveProvider(providerId: String)
    suspend fun saveModel(model: String)
    suspend fun saveCustomBaseUrl(baseUrl: String)
    suspend fun saveApiKey(providerId: String, apiKey: String)
    suspend fun clearApiKey(providerId: String)
}
