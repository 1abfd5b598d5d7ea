package art.dinkel.shizocam.core.settings

/**
 * One AI provider entry; API key and OpenAI compatibility default to required.
 */
data class ScriptAiProviderDefinition(
    val id: String,
    val label: String,
    val baseUrl: String,
    val defaultModel: String,
    val modelSuggestions: List<String>,
    val requiresApiKey: Boolean = true,
    val openAiCompatible: Boolean = true,
    val notes: String = ""
)
