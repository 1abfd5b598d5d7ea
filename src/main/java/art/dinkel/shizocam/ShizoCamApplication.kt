/*
 * Builds the app-wide services once, when the process starts. The sketch repository, AI settings
 * store, settings-backed AI provider and auto-cut renderer are kept as process-lifetime
 * singletons. Other code reads them from the Application instance.
 */
package art.dinkel.shizocam

import android.app.Application
import art.dinkel.shizocam.core.ai.SettingsBackedAiProvider
import art.dinkel.shizocam.core.database.ShizoCamDatabase
import art.dinkel.shizocam.core.media.AutoCutRenderer
import art.dinkel.shizocam.core.media.Media3AutoCutRenderer
import art.dinkel.shizocam.core.repository.RoomSketchRepository
import art.dinkel.shizocam.core.repository.SketchRepository
import art.dinkel.shizocam.core.settings.AiSettingsStore
import art.dinkel.shizocam.core.settings.AndroidAiSettingsStore

class ShizoCamApplication : Application() {
    /**
     * Lateinit with a private setter: only onCreate assigns these, and reading one before onCreate
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var repository: SketchRepository
        private set
    lateinit var settingsStore: AiSettingsStore
        private set
    lateinit var aiProvider: SettingsBackedAiProvider
        private set
    lateinit var autoCutRenderer: AutoCutRenderer
        private set

    override fun onCreate() {
        super.onCreate()
        repository = RoomSketchRepository(ShizoCamDatabase.get(this).sketchDao())
        // The settings store must be assigned before the next line, because the AI provider is
        // built from it.
        settingsStore = AndroidAiSettingsStore(this)
        aiProvider = SettingsBackedAiProvider(settingsStore)
        autoCutRenderer = Media3AutoCutRenderer(this)
    }
}
