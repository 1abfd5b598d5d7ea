/*
 * Persists AI settings in an encrypted SharedPreferences file whose master key uses AES-256-GCM.
 * Each operation switches to the IO dispatcher before it touches prefs. Models and API keys are
 * stored under keys built per provider by modelKey and apiKeyKey, so each provider keeps its own
 * model and key when the user switches providers. load resolves the stored provider id through the
 * catalog, falls back to the local provider, and fills defaults for missing values.
 */
package art.dinkel.shizocam.core.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidAiSettingsStore(context: Context) : AiSettingsStore {
    private companion object {
        const val KEY_PROVIDER = "provider_id"
        const val KEY_CUSTOM_BASE_URL = "custom_base_url"
    }

    private val appContext = context.applicationContext
    /**
     * Lazy, so the master key and the encrypted file are built only on first use, inside the IO
     * context of whichever method reaches prefs first.
     */
    private val prefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            appContext,
            "script_ai_settings",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override suspend fun load(): ScriptAiSettings = withContext(Dispatchers.IO) {
        // An unknown stored id such as "foo" resolves through byId to local, so the returned
        // providerId can differ from the stored one.
        val providerId = prefs.getString(KEY_PROVIDER, ScriptAiProviderCatalog.local.id) ?: ScriptAiProviderCatalog.local.id
        val provider = ScriptAiProviderCatalog.byId(providerId)
        ScriptAiSettings(
            providerId = provider.id,
            model = prefs.getString(modelKey(provider.id), provider.defaultModel) ?: provider.defaultModel,
            customBaseUrl = prefs.getString(KEY_CUSTOM_BASE_URL, "") ?: "",
            apiKeys = ScriptAiProviderCatalog.providers.associate { it.id to (prefs.getString(apiKeyKey(it.id), "") ?: "") },
        )
    }

    override suspend fun saveProvider(providerId: String) {
        withContext(Dispatchers.IO) {
            val provider = ScriptAiProviderCatalog.byId(providerId)
            prefs.edit()
                .putString(KEY_PROVIDER, provider.id)
                .putString(modelKey(provider.id), prefs.getString(modelKey(provider.id), provider.defaultModel) ?: provider.defaultModel)
                .apply()
        }
    }

    override suspend fun saveModel(model: String) {
        withContext(Dispatchers.IO) {
            // Reads the raw stored id without a catalog lookup, so the model goes under whatever
            // provider id is currently stored.
            val providerId = prefs.getString(KEY_PROVIDER, ScriptAiProviderCatalog.local.id) ?: ScriptAiProviderCatalog.local.id
            prefs.edit().putString(modelKey(providerId), model.trim()).apply()
        }
    }

    override suspend fun saveCustomBaseUrl(baseUrl: String) {
        withContext(Dispatchers.IO) {
            // Example: " x/v1// " becomes "x/v1". Only trailing slashes are stripped, after
            // trimming whitespace.
            prefs.edit().putString(KEY_CUSTOM_BASE_URL, baseUrl.trim().trimEnd('/')).apply()
        }
    }

    override suspend fun saveApiKey(providerId: String, apiKey: String) {
        withContext(Dispatchers.IO) {
            prefs.edit().putString(apiKeyKey(providerId), ApiKeyFormatter.normalize(apiKey)).apply()
        }
    }

    override suspend fun clearApiKey(providerId: String) {
        withContext(Dispatchers.IO) {
            // Removes the entry rather than writing an empty value, and load reads the missing key
            // back as "".
            prefs.edit().remove(apiKeyKey(providerId)).apply()
        }
    }

    private fun modelKey(providerId: String) = "model_$providerId"
    private fun apiKeyKey(providerId: String) = "api_key_$providerId"
}
