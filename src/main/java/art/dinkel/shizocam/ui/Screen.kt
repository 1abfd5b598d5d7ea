/*
 * Enumerates the app's screens, each paired with the label text shown for it.
 */
package art.dinkel.shizocam.ui

enum class Screen(val label: String) {
    Projects("Projekte"),
    Ideas("Ideen"),
    ScriptReview("Skript"),
    RolePrep("Rollen"),
    Recording("Aufnahme"),
    Editing("Schnitt"),
    Templates("Vorlagen"),
    Settings("Settings"),
    Share("Teilen")
}
