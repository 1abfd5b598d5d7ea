/*
 * Holds one script AI provider's endpoint, model list and capability flags; the three flags
 * default to true and the note to empty.
 */
package art.dinkel.shizocam.core.settings

data class ScriptAiProviderDefinition(
    val id: String,
    val displayName: String,
    val baseUrl: String,
    val defaultModel: String,
    val models: List<String>,
    val requiresApiKey: Boolean = true,
    val supportsLiveModelListing: Boolean = true,
    val openAiCompatible: Boolean = true,
    val note: String = ""
)
