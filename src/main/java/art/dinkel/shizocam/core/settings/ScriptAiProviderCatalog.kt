/*
 * Holds the fixed list of AI providers. Each entry has an id, display name, base URL, default
 * model and suggested models. The on-device local provider comes first and needs no API key. It is
 * also the fallback for byId, so any unknown id resolves to it instead of failing. The custom
 * entry has an empty base URL, an empty default model and no suggested models.
 */
package art.dinkel.shizocam.core.settings

object ScriptAiProviderCatalog {
    /**
     * Declared on its own so that providers, byId and the settings store's defaults can all refer
     * to it directly.
     */
    val local = ScriptAiProviderDefinition(
        id = "local",
        displayName = "Lokal / Offline",
        baseUrl = "",
        defaultModel = "Qwen3-0.6B-Q4_K_M.gguf",
        models = listOf("Qwen3-0.6B-Q4_K_M.gguf"),
        requiresApiKey = false,
        supportsLiveModelListing = false,
        note = "Standardmodus: eingebautes Qwen3 0.6B GGUF-Modell, läuft ohne API-Key direkt auf dem Gerät.",
    )

    /**
     * Ids double as suffixes of the stored preference keys, so renaming an id orphans models and
     * API keys that were saved before. Entries after local leave requiresApiKey and
     * supportsLiveModelListing to the definition's defaults.
     */
    val providers = listOf(
        local,
        ScriptAiProviderDefinition(
            id = "openrouter",
            displayName = "OpenRouter",
            baseUrl = "https://openrouter.ai/api/v1",
            defaultModel = "openai/gpt-5.5",
            models = listOf(
                "openai/gpt-5.5",
                "anthropic/claude-sonnet-4.6",
                "google/gemini-3.5-flash",
                "deepseek/deepseek-v4-pro",
                "moonshotai/kimi-k2.6",
                "qwen/qwen3.7-plus",
            ),
            note = "Aggregator wie Hermes: ein Key, viele aktuelle 2026-Modelle/Provider.",
        ),
        ScriptAiProviderDefinition(
            id = "openai",
            displayName = "OpenAI",
            baseUrl = "https://api.openai.com/v1",
            defaultModel = "gpt-5.5",
            models = listOf("gpt-5.5", "gpt-5.4", "gpt-5.4-mini", "gpt-5.4-nano"),
        ),
        ScriptAiProviderDefinition(
            id = "groq",
            displayName = "Groq",
            baseUrl = "https://api.groq.com/openai/v1",
            defaultModel = "openai/gpt-oss-120b",
            models = listOf(
                "openai/gpt-oss-120b",
                "moonshotai/kimi-k2-instruct",
                "qwen/qwen3-32b",
                "meta-llama/llama-4-maverick-17b-128e-instruct",
                "llama-3.3-70b-versatile",
                "llama-3.1-8b-instant",
            ),
            note = "Sehr schnell; für Creator-Skripte 2026 zuerst GPT-OSS/Kimi/Qwen nutzen, Llama als robuste Fallbacks.",
        ),
        ScriptAiProviderDefinition(
            id = "gemini",
            displayName = "Google Gemini OpenAI-Compatible",
            baseUrl = "https://generativelanguage.googleapis.com/v1beta/openai",
            defaultModel = "gemini-3.5-flash",
            models = listOf("gemini-3.5-flash", "gemini-3.1-pro-preview", "gemini-3.1-flash-lite", "gemini-2.5-pro", "gemini-2.5-flash"),
        ),
        ScriptAiProviderDefinition(
            id = "deepseek",
            displayName = "DeepSeek",
            baseUrl = "https://api.deepseek.com/v1",
            defaultModel = "deepseek-v4-pro",
            models = listOf("deepseek-v4-pro", "deepseek-v4-flash", "deepseek-chat", "deepseek-reasoner"),
        ),
        ScriptAiProviderDefinition(
            id = "xai",
            displayName = "xAI / Grok",
            baseUrl = "https://api.x.ai/v1",
            defaultModel = "grok-4.3-latest",
            models = listOf("grok-4.3-latest", "grok-4.20-reasoning-latest", "grok-4.20-non-reasoning-latest", "grok-4.1-fast-reasoning-latest"),
        ),
        ScriptAiProviderDefinition(
            id = "custom",
            displayName = "Custom OpenAI-Compatible",
            baseUrl = "",
            defaultModel = "",
            models = emptyList(),
            note = "Für lokale/andere OpenAI-kompatible Endpunkte; Base URL in Settings setzen.",
        ),
    )

    /**
     * A linear search where the first match wins. An unmatched id such as "foo" returns local
     * rather than null, so callers always get a provider.
     */
    fun byId(id: String): ScriptAiProviderDefinition = providers.firstOrNull { it.id == id } ?: local
}
