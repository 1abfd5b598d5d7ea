/*
 * Lists the next step a project can take, each step carrying a German label for display.
 */
package art.dinkel.shizocam.core.workflow

enum class ProjectNextAction(
    val label: String
) {
    EnterIdea("Idee eingeben"),
    ReviewScript("Skript prüfen"),
    PrepareRoles("Rollen vorbereiten"),
    RecordNextScene("Nächste Szene aufnehmen"),
    ReviewTakes("Takes prüfen"),
    StartAutoCut("Auto-Schnitt starten"),
    WaitForExport("Export läuft"),
    ShareVideo("Video teilen")
}
