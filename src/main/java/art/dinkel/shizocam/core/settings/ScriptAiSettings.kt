/*
 * Keeps the chosen provider and model, a custom base URL and API keys per provider id, defaulting
 * to the catalog's local provider.
 */
package art.dinkel.shizocam.core.settings

data class ScriptAiSettings(
    val providerId: String = ScriptAiProviderCatalog.local.id,
    val model: String = ScriptAiProviderCatalog.local.defaultModel,
    val customBaseUrl: String = "",
    val apiKeys: Map<String, String> = emptyMap()
) {
    val provider: ScriptAiProviderDefinition
        get() = ScriptAiProviderCatalog.byId(providerId)

    /**
     * A missing key for the current providerId becomes an empty string, so hasSelectedApiKey is
     * then false.
     */
    val selectedApiKey: String
        get() = apiKeys[providerId].orEmpty()

    val hasSelectedApiKey: Boolean
        get() = selectedApiKey.isNotBlank()
}
